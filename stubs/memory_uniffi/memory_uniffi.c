/*
 * Stand-in for the app's native memory engine, libmemory_uniffi (its Rust source is not in the
 * repo). It exports the UniFFI symbols that the bindings in src/main/java/uniffi/memory_uniffi
 * call, with the same wire format (big-endian, strings as i32 length + UTF-8, optionals as a flag
 * byte, sequences as an i32 count), and keeps the memory graph plainly in one file, memory.bin,
 * inside the slot's db directory. There is no embedding service: embeddings stay empty and token
 * usage is zero; query and the list's search match text.
 * Built by the Maven build with gcc (see pom.xml); loaded through the bindings' own Native.load,
 * named by the system property uniffi.component.memory_uniffi.libraryOverride.
 */
#include <dirent.h>
#include <errno.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

typedef struct { int64_t capacity; int64_t len; uint8_t *data; } RustBuffer;
typedef struct { int8_t code; RustBuffer error_buf; } RustCallStatus;
typedef struct { int32_t len; uint8_t *data; } ForeignBytes;

/* MemoryError variants, as FfiConverterTypeMemoryError reads them */
enum { E_STORAGE = 1, E_EMBEDDING = 2, E_RETRIEVAL = 3, E_INVALID_INPUT = 4, E_NOT_INITIALIZED = 5, E_UNKNOWN = 6 };

/* ---------- byte buffers ---------- */
typedef struct { uint8_t *d; size_t len, cap; } WBuf;
typedef struct { const uint8_t *d; size_t len, pos; int bad; } RBuf;

static void w_need(WBuf *w, size_t n) {
    if (w->len + n <= w->cap) return;
    size_t cap = w->cap ? w->cap * 2 : 64;
    while (cap < w->len + n) cap *= 2;
    w->d = realloc(w->d, cap);
    w->cap = cap;
}
static void w_u8(WBuf *w, uint8_t v) { w_need(w, 1); w->d[w->len++] = v; }
static void w_u32(WBuf *w, uint32_t v) { for (int i = 3; i >= 0; i--) w_u8(w, (uint8_t)(v >> (8 * i))); }
static void w_i64(WBuf *w, int64_t v) { for (int i = 7; i >= 0; i--) w_u8(w, (uint8_t)((uint64_t)v >> (8 * i))); }
static void w_f32(WBuf *w, float f) { uint32_t v; memcpy(&v, &f, 4); w_u32(w, v); }
static void w_str(WBuf *w, const char *s) {
    size_t n = strlen(s);
    w_u32(w, (uint32_t)n); w_need(w, n); memcpy(w->d + w->len, s, n); w->len += n;
}
static void w_opt_str(WBuf *w, const char *s) { if (s) { w_u8(w, 1); w_str(w, s); } else w_u8(w, 0); }

static uint8_t r_u8(RBuf *r) { if (r->pos + 1 > r->len) { r->bad = 1; return 0; } return r->d[r->pos++]; }
static uint32_t r_u32(RBuf *r) { uint32_t v = 0; for (int i = 0; i < 4; i++) v = (v << 8) | r_u8(r); return v; }
static int64_t r_i64(RBuf *r) { uint64_t v = 0; for (int i = 0; i < 8; i++) v = (v << 8) | r_u8(r); return (int64_t)v; }
static float r_f32(RBuf *r) { uint32_t v = r_u32(r); float f; memcpy(&f, &v, 4); return f; }
static char *r_bytes(RBuf *r, size_t n) {
    if (r->bad || r->pos + n > r->len) { r->bad = 1; return strdup(""); }
    char *s = malloc(n + 1); memcpy(s, r->d + r->pos, n); s[n] = 0; r->pos += n; return s;
}
static char *r_str(RBuf *r) { return r_bytes(r, r_u32(r)); }
static char *r_opt_str(RBuf *r) { return r_u8(r) ? r_str(r) : NULL; }

static RustBuffer to_rust(WBuf *w) {
    RustBuffer b; w_need(w, 1);
    b.capacity = (int64_t)w->cap; b.len = (int64_t)w->len; b.data = w->d;
    return b;
}
static RBuf from_rust(RustBuffer b) { RBuf r = { b.data, (size_t)b.len, 0, 0 }; return r; }
/* a top-level String argument: the buffer holds only the UTF-8 bytes */
static char *take_string(RustBuffer b) { RBuf r = from_rust(b); char *s = r_bytes(&r, r.len); free(b.data); return s; }

static void set_error(RustCallStatus *st, int tag, const char *msg) {
    WBuf w = { 0 };
    w_u32(&w, (uint32_t)tag);
    if (tag != E_NOT_INITIALIZED) w_str(&w, msg);
    st->code = 1;
    st->error_buf = to_rust(&w);
}

/* ---------- the store ---------- */
typedef struct {
    char *id, *content, *type, *event_time, *data_json;
    float importance; int64_t created_at, updated_at; uint32_t access_count;
    uint32_t n_emb; float *emb;
} Node;
typedef struct { char *id, *source, *target, *relation; float weight; int64_t created_at; } Edge;

typedef struct {
    int refs, initialized;
    char *dir;               /* the slot's db directory, or NULL for memory only */
    char *token;
    Node *nodes; size_t n_nodes, cap_nodes;
    Edge *edges; size_t n_edges, cap_edges;
    int64_t next_id;
} Store;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void node_free(Node *n) { free(n->id); free(n->content); free(n->type); free(n->event_time); free(n->data_json); free(n->emb); }
static void edge_free(Edge *e) { free(e->id); free(e->source); free(e->target); free(e->relation); }
static void store_clear(Store *s) {
    for (size_t i = 0; i < s->n_nodes; i++) node_free(&s->nodes[i]);
    for (size_t i = 0; i < s->n_edges; i++) edge_free(&s->edges[i]);
    s->n_nodes = s->n_edges = 0;
}
static Node *add_node(Store *s) {
    if (s->n_nodes == s->cap_nodes) { s->cap_nodes = s->cap_nodes ? s->cap_nodes * 2 : 16; s->nodes = realloc(s->nodes, s->cap_nodes * sizeof(Node)); }
    Node *n = &s->nodes[s->n_nodes++]; memset(n, 0, sizeof *n); return n;
}
static Edge *add_edge(Store *s) {
    if (s->n_edges == s->cap_edges) { s->cap_edges = s->cap_edges ? s->cap_edges * 2 : 16; s->edges = realloc(s->edges, s->cap_edges * sizeof(Edge)); }
    Edge *e = &s->edges[s->n_edges++]; memset(e, 0, sizeof *e); return e;
}
static Node *find_node(Store *s, const char *id) {
    for (size_t i = 0; i < s->n_nodes; i++) if (strcmp(s->nodes[i].id, id) == 0) return &s->nodes[i];
    return NULL;
}
static char *new_id(Store *s, const char *prefix) {
    char buf[48]; snprintf(buf, sizeof buf, "%s%lld", prefix, (long long)s->next_id++); return strdup(buf);
}

/* FullNode in wire order: id, content, nodeType, importance, eventTime?, createdAt, updatedAt,
   accessCount, embedding, dataJson */
static void w_full_node(WBuf *w, const Node *n) {
    w_str(w, n->id); w_str(w, n->content); w_str(w, n->type); w_f32(w, n->importance);
    w_opt_str(w, n->event_time); w_i64(w, n->created_at); w_i64(w, n->updated_at); w_u32(w, n->access_count);
    w_u32(w, n->n_emb); for (uint32_t i = 0; i < n->n_emb; i++) w_f32(w, n->emb[i]);
    w_str(w, n->data_json);
}
static void r_full_node(RBuf *r, Node *n) {
    n->id = r_str(r); n->content = r_str(r); n->type = r_str(r); n->importance = r_f32(r);
    n->event_time = r_opt_str(r); n->created_at = r_i64(r); n->updated_at = r_i64(r); n->access_count = r_u32(r);
    uint32_t k = r_u32(r);
    if (r->bad || k > (r->len - r->pos) / 4) { r->bad = 1; k = 0; }
    n->n_emb = k; n->emb = k ? malloc(k * sizeof(float)) : NULL;
    for (uint32_t i = 0; i < k; i++) n->emb[i] = r_f32(r);
    n->data_json = r_str(r);
}

static char *data_file(Store *s) {
    char *p = malloc(strlen(s->dir) + 16); sprintf(p, "%s/memory.bin", s->dir); return p;
}

/* Writes the whole graph to memory.bin (through a temporary file and a rename). */
static int persist(Store *s) {
    if (!s->dir) return 0;
    WBuf w = { 0 };
    w_i64(&w, s->next_id);
    w_u32(&w, (uint32_t)s->n_nodes);
    for (size_t i = 0; i < s->n_nodes; i++) w_full_node(&w, &s->nodes[i]);
    w_u32(&w, (uint32_t)s->n_edges);
    for (size_t i = 0; i < s->n_edges; i++) {
        Edge *e = &s->edges[i];
        w_str(&w, e->id); w_str(&w, e->source); w_str(&w, e->target); w_str(&w, e->relation);
        w_f32(&w, e->weight); w_i64(&w, e->created_at);
    }
    char *path = data_file(s), *tmp = malloc(strlen(path) + 8);
    sprintf(tmp, "%s.tmp", path);
    FILE *f = fopen(tmp, "wb");
    int ok = f && fwrite(w.d, 1, w.len, f) == w.len;
    if (f && fclose(f) != 0) ok = 0;
    if (ok && rename(tmp, path) != 0) ok = 0;
    free(w.d); free(path); free(tmp);
    return ok ? 0 : -1;
}

static int load(Store *s) {
    char *path = data_file(s);
    FILE *f = fopen(path, "rb");
    free(path);
    if (!f) return errno == ENOENT ? 0 : -1;
    fseek(f, 0, SEEK_END); long size = ftell(f); fseek(f, 0, SEEK_SET);
    uint8_t *d = malloc(size > 0 ? size : 1);
    size_t got = fread(d, 1, size, f); fclose(f);
    RBuf r = { d, got, 0, 0 };
    s->next_id = r_i64(&r);
    uint32_t nn = r_u32(&r);
    for (uint32_t i = 0; i < nn && !r.bad; i++) r_full_node(&r, add_node(s));
    uint32_t ne = r_u32(&r);
    for (uint32_t i = 0; i < ne && !r.bad; i++) {
        Edge *e = add_edge(s);
        e->id = r_str(&r); e->source = r_str(&r); e->target = r_str(&r); e->relation = r_str(&r);
        e->weight = r_f32(&r); e->created_at = r_i64(&r);
    }
    free(d);
    if (r.bad) { store_clear(s); return -1; }
    return 0;
}

static void release(Store *s) {
    if (--s->refs > 0) return;
    store_clear(s);
    free(s->nodes); free(s->edges); free(s->dir); free(s->token); free(s);
}

/* Every method takes the lock and consumes the reference that clone gave it. */
#define BEGIN(ptr) Store *s = (Store *)(ptr); pthread_mutex_lock(&lock)
#define END() release(s); pthread_mutex_unlock(&lock)
#define NEED_INIT() if (!s->initialized) { set_error(st, E_NOT_INITIALIZED, ""); goto done; }

/* ---------- exported: runtime, buffers, checksums ---------- */
uint32_t ffi_memory_uniffi_uniffi_contract_version(void) { return 26; }

RustBuffer ffi_memory_uniffi_rustbuffer_alloc(uint64_t size, RustCallStatus *st) {
    (void)st; RustBuffer b; b.capacity = (int64_t)size; b.len = (int64_t)size; b.data = calloc(size ? size : 1, 1); return b;
}
void ffi_memory_uniffi_rustbuffer_free(RustBuffer b, RustCallStatus *st) { (void)st; free(b.data); }
RustBuffer ffi_memory_uniffi_rustbuffer_from_bytes(ForeignBytes fb, RustCallStatus *st) {
    RustBuffer b = ffi_memory_uniffi_rustbuffer_alloc((uint64_t)fb.len, st);
    if (fb.len > 0) memcpy(b.data, fb.data, fb.len);
    return b;
}

#define CHECKSUM(name, value) uint16_t uniffi_memory_uniffi_checksum_##name(void) { return value; }
CHECKSUM(func_init_runtime, 38942)
CHECKSUM(method_memorysystem_clear_all, 37716)
CHECKSUM(method_memorysystem_delete_node, 55212)
CHECKSUM(method_memorysystem_flush, 19173)
CHECKSUM(method_memorysystem_get_db_path, 43192)
CHECKSUM(method_memorysystem_get_full_nodes, 46041)
CHECKSUM(method_memorysystem_get_node_edges, 61927)
CHECKSUM(method_memorysystem_get_stats, 7486)
CHECKSUM(method_memorysystem_import_nodes, 51165)
CHECKSUM(method_memorysystem_initialize, 42631)
CHECKSUM(method_memorysystem_is_initialized, 17734)
CHECKSUM(method_memorysystem_list_db_files, 5810)
CHECKSUM(method_memorysystem_list_nodes, 57479)
CHECKSUM(method_memorysystem_mark_custom_memory, 18993)
CHECKSUM(method_memorysystem_query, 27300)
CHECKSUM(method_memorysystem_reinitialize, 49184)
CHECKSUM(method_memorysystem_save, 14295)
CHECKSUM(method_memorysystem_set_auth_token, 37953)
CHECKSUM(method_memorysystem_set_server_url, 22207)
CHECKSUM(method_memorysystem_unmark_custom_memory, 28802)
CHECKSUM(constructor_memorysystem_new, 5036)

void uniffi_memory_uniffi_fn_func_init_runtime(RustCallStatus *st) { (void)st; }

/* ---------- exported: the MemorySystem object ---------- */
void *uniffi_memory_uniffi_fn_constructor_memorysystem_new(RustBuffer db_path, RustCallStatus *st) {
    (void)st;
    RBuf r = from_rust(db_path);
    Store *s = calloc(1, sizeof *s);
    s->dir = r_opt_str(&r);
    free(db_path.data);
    s->refs = 1; s->next_id = 1;
    return s;
}
void *uniffi_memory_uniffi_fn_clone_memorysystem(void *ptr, RustCallStatus *st) {
    (void)st; pthread_mutex_lock(&lock); ((Store *)ptr)->refs++; pthread_mutex_unlock(&lock); return ptr;
}
void uniffi_memory_uniffi_fn_free_memorysystem(void *ptr, RustCallStatus *st) {
    (void)st; BEGIN(ptr); END();
}

/* Opens the slot's directory (creating it) and loads what it holds. */
void uniffi_memory_uniffi_fn_method_memorysystem_initialize(void *ptr, RustCallStatus *st) {
    BEGIN(ptr);
    if (s->dir && !s->initialized) {
        struct stat sb;
        if (mkdir(s->dir, 0700) != 0 && errno != EEXIST) { set_error(st, E_STORAGE, "cannot create the database directory"); goto done; }
        if (stat(s->dir, &sb) != 0 || !S_ISDIR(sb.st_mode)) { set_error(st, E_STORAGE, "the database path is not a directory"); goto done; }
        if (load(s) != 0) { set_error(st, E_STORAGE, "cannot read memory.bin"); goto done; }
    }
    s->initialized = 1;
done:
    END();
}

void uniffi_memory_uniffi_fn_method_memorysystem_set_auth_token(void *ptr, RustBuffer token, RustCallStatus *st) {
    (void)st; BEGIN(ptr);
    free(s->token); s->token = take_string(token);
    END();
}

void uniffi_memory_uniffi_fn_method_memorysystem_flush(void *ptr, RustCallStatus *st) {
    BEGIN(ptr);
    NEED_INIT();
    if (persist(s) != 0) set_error(st, E_STORAGE, "cannot write memory.bin");
done:
    END();
}

static void save_or_fail(Store *s, RustCallStatus *st) { if (persist(s) != 0) set_error(st, E_STORAGE, "cannot write memory.bin"); }

/* Each message becomes an event node; each new node is linked to the one saved before it. */
RustBuffer uniffi_memory_uniffi_fn_method_memorysystem_save(void *ptr, RustBuffer messages, RustCallStatus *st) {
    RustBuffer out = { 0 };
    BEGIN(ptr);
    RBuf r = from_rust(messages);
    uint32_t count = r_u32(&r), nodes = 0, edges = 0;
    NEED_INIT();
    for (uint32_t i = 0; i < count && !r.bad; i++) {
        char *role = r_str(&r), *content = r_str(&r);
        int has_ts = r_u8(&r);
        int64_t ts = has_ts ? r_i64(&r) : (int64_t)time(NULL);
        free(role);
        if (r.bad || content[0] == 0) { free(content); continue; }
        char *prev = s->n_nodes ? strdup(s->nodes[s->n_nodes - 1].id) : NULL;
        Node *n = add_node(s);
        n->id = new_id(s, "node_"); n->content = content; n->type = strdup("event"); n->importance = 0.5f;
        char when[32]; time_t t = (time_t)ts; struct tm tmv; gmtime_r(&t, &tmv);
        strftime(when, sizeof when, "%Y-%m-%dT%H:%M:%SZ", &tmv);
        n->event_time = strdup(when); n->created_at = n->updated_at = ts; n->data_json = strdup("{}");
        nodes++;
        if (prev) {
            Edge *e = add_edge(s);
            e->id = new_id(s, "edge_"); e->source = prev; e->target = strdup(n->id);
            e->relation = strdup("followed_by"); e->weight = 1.0f; e->created_at = ts;
            edges++;
        }
    }
    if (r.bad) { set_error(st, E_INVALID_INPUT, "malformed message list"); goto done; }
    save_or_fail(s, st);
    if (st->code) goto done;
    WBuf w = { 0 };
    w_u32(&w, nodes); w_u32(&w, edges); w_u32(&w, 0); w_u8(&w, 0); w_u32(&w, 0); w_u32(&w, 0);
    out = to_rust(&w);
done:
    free(messages.data);
    END();
    return out;
}

static int matches(const Node *n, const char *type, const char *search) {
    if (type && strcmp(n->type, type) != 0) return 0;
    return !search || strstr(n->content, search) != NULL;
}

/* Nodes whose content holds the user message (all nodes for an empty one), newest first. */
RustBuffer uniffi_memory_uniffi_fn_method_memorysystem_query(void *ptr, RustBuffer params, RustCallStatus *st) {
    RustBuffer out = { 0 };
    BEGIN(ptr);
    RBuf r = from_rust(params);
    char *text = r_str(&r);
    if (r_u8(&r)) {                       /* recent messages: read past them */
        uint32_t k = r_u32(&r);
        for (uint32_t i = 0; i < k && !r.bad; i++) { free(r_str(&r)); free(r_str(&r)); if (r_u8(&r)) r_i64(&r); }
    }
    uint32_t top_k = r_u8(&r) ? r_u32(&r) : 10;
    int include_raw = r_u8(&r) ? r_u8(&r) : 0;
    NEED_INIT();
    if (r.bad) { set_error(st, E_INVALID_INPUT, "malformed query"); goto done; }
    WBuf ctx = { 0 }, raw = { 0 };
    uint32_t hits = 0;
    for (size_t i = s->n_nodes; i-- > 0 && hits < top_k;) {
        Node *n = &s->nodes[i];
        if (!matches(n, NULL, text[0] ? text : NULL)) continue;
        n->access_count++;
        if (hits) { w_need(&ctx, 1); ctx.d[ctx.len++] = '\n'; }
        w_need(&ctx, strlen(n->content) + 2); ctx.d[ctx.len++] = '-'; ctx.d[ctx.len++] = ' ';
        memcpy(ctx.d + ctx.len, n->content, strlen(n->content)); ctx.len += strlen(n->content);
        w_str(&raw, n->content); w_str(&raw, n->type); w_f32(&raw, n->importance); w_f32(&raw, 1.0f);
        w_opt_str(&raw, n->event_time); w_u8(&raw, 0);
        hits++;
    }
    w_need(&ctx, 1); ctx.d[ctx.len] = 0;
    WBuf w = { 0 };
    w_str(&w, (char *)ctx.d); w_u32(&w, hits);
    if (include_raw) {
        w_u8(&w, 1); w_u32(&w, hits);
        w_need(&w, raw.len); if (raw.len) memcpy(w.d + w.len, raw.d, raw.len); w.len += raw.len;
    } else w_u8(&w, 0);
    w_u32(&w, 0); w_u32(&w, 0);
    free(ctx.d); free(raw.d);
    out = to_rust(&w);
done:
    free(text); free(params.data);
    END();
    return out;
}

/* A page of nodes, newest first, filtered by type and by text; total counts every match. */
RustBuffer uniffi_memory_uniffi_fn_method_memorysystem_list_nodes(void *ptr, uint32_t offset, uint32_t limit,
                                                                  RustBuffer node_type, RustBuffer search, RustCallStatus *st) {
    RustBuffer out = { 0 };
    BEGIN(ptr);
    RBuf rt = from_rust(node_type), rs = from_rust(search);
    char *type = r_opt_str(&rt), *text = r_opt_str(&rs);
    NEED_INIT();
    WBuf items = { 0 };
    uint32_t total = 0, shown = 0;
    for (size_t i = s->n_nodes; i-- > 0;) {
        Node *n = &s->nodes[i];
        if (!matches(n, type, text)) continue;
        if (total++ < offset || shown >= limit) continue;
        w_str(&items, n->id); w_str(&items, n->type); w_str(&items, n->content); w_f32(&items, n->importance);
        w_opt_str(&items, n->event_time); w_i64(&items, n->created_at);
        shown++;
    }
    WBuf w = { 0 };
    w_u32(&w, shown);
    w_need(&w, items.len); if (items.len) memcpy(w.d + w.len, items.d, items.len); w.len += items.len;
    w_u32(&w, total); w_u32(&w, offset); w_u32(&w, limit);
    free(items.d);
    out = to_rust(&w);
done:
    free(type); free(text); free(node_type.data); free(search.data);
    END();
    return out;
}

RustBuffer uniffi_memory_uniffi_fn_method_memorysystem_get_full_nodes(void *ptr, RustBuffer ids, RustCallStatus *st) {
    RustBuffer out = { 0 };
    BEGIN(ptr);
    RBuf r = from_rust(ids);
    NEED_INIT();
    uint32_t k = r_u32(&r), found = 0;
    WBuf items = { 0 };
    for (uint32_t i = 0; i < k && !r.bad; i++) {
        char *id = r_str(&r);
        Node *n = find_node(s, id);
        if (n) { w_full_node(&items, n); found++; }
        free(id);
    }
    WBuf w = { 0 };
    w_u32(&w, found);
    w_need(&w, items.len); if (items.len) memcpy(w.d + w.len, items.d, items.len); w.len += items.len;
    free(items.d);
    out = to_rust(&w);
done:
    free(ids.data);
    END();
    return out;
}

/* Adds the nodes under ids of this store; returns how many were added. */
uint32_t uniffi_memory_uniffi_fn_method_memorysystem_import_nodes(void *ptr, RustBuffer nodes, RustCallStatus *st) {
    uint32_t added = 0;
    BEGIN(ptr);
    RBuf r = from_rust(nodes);
    NEED_INIT();
    uint32_t k = r_u32(&r);
    for (uint32_t i = 0; i < k && !r.bad; i++) {
        Node tmp = { 0 };
        r_full_node(&r, &tmp);
        if (r.bad) { node_free(&tmp); break; }
        free(tmp.id); tmp.id = new_id(s, "node_");
        *add_node(s) = tmp;
        added++;
    }
    if (r.bad) { set_error(st, E_INVALID_INPUT, "malformed node list"); goto done; }
    save_or_fail(s, st);
done:
    free(nodes.data);
    END();
    return added;
}

RustBuffer uniffi_memory_uniffi_fn_method_memorysystem_get_node_edges(void *ptr, RustBuffer node_id, RustCallStatus *st) {
    RustBuffer out = { 0 };
    BEGIN(ptr);
    char *id = take_string(node_id);
    NEED_INIT();
    if (!find_node(s, id)) { set_error(st, E_INVALID_INPUT, "node not found"); goto done; }
    WBuf items = { 0 };
    uint32_t k = 0;
    for (size_t i = 0; i < s->n_edges; i++) {
        Edge *e = &s->edges[i];
        if (strcmp(e->source, id) != 0 && strcmp(e->target, id) != 0) continue;
        Node *a = find_node(s, e->source), *b = find_node(s, e->target);
        w_str(&items, e->id); w_str(&items, e->source); w_str(&items, e->target);
        w_str(&items, a ? a->content : ""); w_str(&items, b ? b->content : "");
        w_str(&items, e->relation); w_f32(&items, e->weight); w_i64(&items, e->created_at);
        k++;
    }
    WBuf w = { 0 };
    w_u32(&w, k);
    w_need(&w, items.len); if (items.len) memcpy(w.d + w.len, items.d, items.len); w.len += items.len;
    free(items.d);
    out = to_rust(&w);
done:
    free(id);
    END();
    return out;
}

static uint64_t dir_size(const char *dir) {
    uint64_t total = 0;
    DIR *d = dir ? opendir(dir) : NULL;
    if (!d) return 0;
    struct dirent *ent;
    while ((ent = readdir(d)) != NULL) {
        if (ent->d_name[0] == '.') continue;
        char *p = malloc(strlen(dir) + strlen(ent->d_name) + 2);
        sprintf(p, "%s/%s", dir, ent->d_name);
        struct stat sb;
        if (stat(p, &sb) == 0) total += S_ISDIR(sb.st_mode) ? dir_size(p) : (uint64_t)sb.st_size;
        free(p);
    }
    closedir(d);
    return total;
}

RustBuffer uniffi_memory_uniffi_fn_method_memorysystem_get_stats(void *ptr, RustCallStatus *st) {
    RustBuffer out = { 0 };
    BEGIN(ptr);
    NEED_INIT();
    uint32_t entity = 0, event = 0, concept = 0;
    for (size_t i = 0; i < s->n_nodes; i++) {
        const char *t = s->nodes[i].type;
        if (strcmp(t, "entity") == 0) entity++;
        else if (strcmp(t, "event") == 0) event++;
        else if (strcmp(t, "concept") == 0) concept++;
    }
    WBuf w = { 0 };
    w_u32(&w, (uint32_t)s->n_nodes); w_u32(&w, entity); w_u32(&w, event); w_u32(&w, concept);
    w_u32(&w, (uint32_t)s->n_edges); w_i64(&w, (int64_t)dir_size(s->dir));
    out = to_rust(&w);
done:
    END();
    return out;
}

/* Removes the node and every edge that touches it. */
void uniffi_memory_uniffi_fn_method_memorysystem_delete_node(void *ptr, RustBuffer node_id, RustCallStatus *st) {
    BEGIN(ptr);
    char *id = take_string(node_id);
    NEED_INIT();
    Node *n = find_node(s, id);
    if (!n) { set_error(st, E_INVALID_INPUT, "node not found"); goto done; }
    size_t at = (size_t)(n - s->nodes);
    node_free(n);
    memmove(n, n + 1, (--s->n_nodes - at) * sizeof(Node));
    size_t keep = 0;
    for (size_t i = 0; i < s->n_edges; i++) {
        Edge *e = &s->edges[i];
        if (strcmp(e->source, id) == 0 || strcmp(e->target, id) == 0) edge_free(e);
        else s->edges[keep++] = *e;
    }
    s->n_edges = keep;
    save_or_fail(s, st);
done:
    free(id);
    END();
}

void uniffi_memory_uniffi_fn_method_memorysystem_clear_all(void *ptr, RustCallStatus *st) {
    BEGIN(ptr);
    NEED_INIT();
    store_clear(s);
    save_or_fail(s, st);
done:
    END();
}
