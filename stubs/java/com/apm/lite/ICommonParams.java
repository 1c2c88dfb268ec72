// Stand-in for the crash SDK com.apm.lite (no registry serves it): the app's source of the common
// report parameters (version names and codes, aid), as app.dispatch.ModelHolder reads them.
package com.apm.lite;

import java.util.Map;

public interface ICommonParams {
    Map<String, Object> getCommonParams();
}
