/*
 * Immutable value of an id, a title and a body, compared and hashed on all three fields.
 */
package app.bridge;

// 轮询事件消息模式
public final class PushItem {
    public final long id;
    public final String title;
    public final String body;

    public PushItem(long id, String title, String body) {
        this.id = id;
        this.title = title;
        this.body = body;
    }

    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof PushItem)) return false;
        PushItem other = (PushItem) obj;
        if (this.id != other.id) return false;
        if (!java.util.Objects.equals(this.title, other.title)) return false;
        if (!java.util.Objects.equals(this.body, other.body)) return false;
        return true;
    }

    /**
     * Combines fields in equals' order: (hash(id)*31 + title hash)*31 + body hash, so equal items
     * get equal hashes. Example: id 1 gives (31 + t)*31 + b.
     */
    public final int hashCode() {
        int h = Long.hashCode(this.id);
        h = (this.title.hashCode() + h * 31) * 31;
        return this.body.hashCode() + h;
    }

    public final String toString() {
        return "PushItem(id=" + this.id + ", title=" + this.title + ", body=" + this.body + ")";
    }
}
