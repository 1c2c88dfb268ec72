package uniffi.memory_uniffi;

import java.util.List;

/**
 * Operations of the memory system. The checksum of each matching native method is checked in
 * uniffiCheckApiChecksums, so signatures here must stay in step with the library.
 */
public interface MemorySystemInterface {
    Companion COMPANION = Companion.$$INSTANCE;

    void clearAll();

    void deleteNode(String nodeId);

    void flush();

    String getDbPath();

    List<FullNode> getFullNodes(List<String> ids);

    List<EdgeWithNodes> getNodeEdges(String nodeId);

    MemoryStats getStats();

    int importNodes_OGnWXxg(List<FullNode> payload);

    void initialize();

    boolean isInitialized();

    List<String> listDbFiles();

    ListNodesResult listNodes_SOCY_n4(int limit, int offset, String kind, String name);

    void markCustomMemory(String id);

    QueryResult query(QueryParams query);

    void reinitialize();

    SaveResult save(List<Message> messages);

    void setAuthToken(String token);

    void setServerUrl(String url);

    void unmarkCustomMemory(String id);

    final class Companion {
        static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }
}
