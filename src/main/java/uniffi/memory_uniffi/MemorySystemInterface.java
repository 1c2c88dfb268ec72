/*
 * Declares the operations a memory system object provides: lifecycle calls, saving messages and
 * querying them, paged listing, reading, importing and deleting nodes and their edges,
 * custom-memory marks, and setting the server URL and auth token.
 */
package uniffi.memory_uniffi;

import java.util.List;

public interface MemorySystemInterface {
    /**
     * Companion is a stateless singleton reachable through this constant.
     */
    Companion COMPANION = Companion.INSTANCE;

    void clearAll();

    void deleteNode(String nodeId);

    void flush();

    String getDbPath();

    List<FullNode> getFullNodes(List<String> nodeIds);

    List<EdgeWithNodes> getNodeEdges(String nodeId);

    MemoryStats getStats();

    int importNodes(List<FullNode> nodes);

    void initialize();

    boolean isInitialized();

    List<String> listDbFiles();

    ListNodesResult listNodes(int offset, int limit, String nodeType, String search);

    void markCustomMemory(String nodeId);

    QueryResult query(QueryParams params);

    void reinitialize();

    SaveResult save(List<Message> messages);

    void setAuthToken(String token);

    void setServerUrl(String url);

    void unmarkCustomMemory(String nodeId);

    final class Companion {
        static final Companion INSTANCE = new Companion();

        private Companion() {
        }
    }
}
