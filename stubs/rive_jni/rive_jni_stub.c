/*
 * STAND-IN for the native rive_jni library (a Rive runtime with a renderer), which can't be had
 * here. It implements only the RiveBridge members that the project calls. Every answer is
 * computed from the .riv object stream it reads (see shared/riv-format.md in the project's
 * workspace). It is not the Rive runtime: it draws no vector content; renderFrame paints the
 * artboard's rectangle fitted into the frame, with a small square at each node and bone at its
 * animated position.
 *
 * Built by the Maven build with the machine's gcc against the JDK's jni.h.
 */
#include <jni.h>
#include <math.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* ---- type keys ---------------------------------------------------------------------------- */
enum {
    T_ARTBOARD = 1, T_NODE = 2, T_KEYED_OBJECT = 25, T_KEYED_PROPERTY = 26, T_KEYFRAME_DOUBLE = 30,
    T_LINEAR_ANIMATION = 31, T_BONE = 40, T_ROOT_BONE = 41, T_SKIN = 43, T_TENDON = 44, T_WEIGHT = 45,
    T_STATE_MACHINE = 53, T_SM_NUMBER = 56, T_SM_LAYER = 57, T_SM_TRIGGER = 58, T_SM_BOOL = 59,
    T_NESTED_ARTBOARD = 92, T_IMAGE_ASSET = 105, T_FILE_ASSET_CONTENTS = 106, T_MESH_VERTEX = 108,
    T_MESH = 109, T_SM_LISTENER = 114, T_EVENT = 128, T_OPEN_URL_EVENT = 131, T_FONT_ASSET = 141,
    T_AUDIO_ASSET = 406, T_VM_NUMBER = 431, T_VIEW_MODEL = 435, T_VM_BOOLEAN = 448
};

/* ---- one record of the object stream ------------------------------------------------------ */
typedef struct {
    int type;
    char *name;
    long parentId, objectId, propertyKey, frame, interpolation, fps, duration, loop;
    long viewModelId, artboardId, assetId;
    float x, y, rotation, scaleX, scaleY, length, width, height, value, speed;
    int boolValue;
    unsigned char *bytes; /* FileAssetContents bytes or cdnUuid */
    long bytesLength;
    char *cdnBaseUrl;
} Record;

typedef struct { int first, count; } Range;

typedef struct { int record; Range inputs; int inputCount; int listenerCount; int layerCount; } SM;
typedef struct { int record; Range keyedObjects; } Animation;

typedef struct {
    int record;             /* index of the Artboard record */
    int *objects;           /* the artboard's own objects; objects[0] is the artboard */
    int objectCount;
    Animation *animations;
    int animationCount;
    SM *machines;
    int machineCount;
    int *events;
    int eventCount;
    int *nested;
    int nestedCount;
} ArtboardModel;

typedef struct { int record; int contents; } Asset;
typedef struct { int record; int firstProperty; int propertyCount; } ViewModel;

typedef struct {
    char *path;
    int major, minor;
    Record *records;
    int recordCount;
    int coveredCount;
    ArtboardModel *artboards;
    int artboardCount;
    Asset *assets;
    int assetCount;
    ViewModel *viewModels;
    int viewModelCount;
    /* playback state for the stand-in renderer */
    int artboard, animation, stateMachine;
    float speed, time;
    int pointerHits;
} RivFile;

/* ---- small helpers ------------------------------------------------------------------------ */
static void *grow(void *items, int count, size_t size) {
    /* Capacity doubles at powers of two, so appending stays linear. */
    if (count == 0 || (count & (count - 1)) == 0) {
        items = realloc(items, (size_t)(count == 0 ? 1 : count * 2) * size);
    }
    return items;
}

typedef struct { char *text; size_t length, capacity; } Buffer;

static void appendf(Buffer *b, const char *format, ...) {
    va_list args;
    for (;;) {
        size_t room = b->capacity - b->length;
        va_start(args, format);
        int n = vsnprintf(b->text ? b->text + b->length : NULL, room, format, args);
        va_end(args);
        if (n >= 0 && (size_t)n < room) { b->length += (size_t)n; return; }
        b->capacity = (b->capacity + (size_t)n + 1) * 2;
        b->text = realloc(b->text, b->capacity);
    }
}

static void appendJsonString(Buffer *b, const char *s) {
    appendf(b, "\"");
    for (; s && *s; s++) {
        unsigned char c = (unsigned char)*s;
        if (c == '"' || c == '\\') appendf(b, "\\%c", c);
        else if (c == '\n') appendf(b, "\\n");
        else if (c < 0x20) appendf(b, "\\u%04x", c);
        else appendf(b, "%c", c);
    }
    appendf(b, "\"");
}

static void appendNumber(Buffer *b, double v) {
    if (!isfinite(v)) v = 0;
    appendf(b, "%.6g", v);
}

/* ---- the reader --------------------------------------------------------------------------- */
typedef struct { const unsigned char *data; size_t length, pos; int failed; } Reader;

static uint64_t readVarUint(Reader *r) {
    uint64_t value = 0;
    int shift = 0;
    while (r->pos < r->length) {
        unsigned char byte = r->data[r->pos++];
        value |= (uint64_t)(byte & 0x7f) << shift;
        if (!(byte & 0x80)) return value;
        shift += 7;
        if (shift > 63) break;
    }
    r->failed = 1;
    return 0;
}

static float readFloat(Reader *r) {
    float value = 0;
    if (r->pos + 4 > r->length) { r->failed = 1; return 0; }
    memcpy(&value, r->data + r->pos, 4); /* little endian, as on x86-64 and aarch64 Linux */
    r->pos += 4;
    return value;
}

static unsigned char *readBytes(Reader *r, long *length) {
    uint64_t n = readVarUint(r);
    if (r->failed || n > r->length - r->pos) { r->failed = 1; return NULL; }
    unsigned char *bytes = malloc((size_t)n + 1);
    memcpy(bytes, r->data + r->pos, (size_t)n);
    bytes[n] = 0;
    r->pos += (size_t)n;
    if (length) *length = (long)n;
    return bytes;
}

/* Field kinds: 0 varuint, 1 string, 2 float, 3 color (4 bytes), 4 bool (one byte). */
static int knownFieldKind(uint64_t key) {
    switch (key) {
    case 4: case 55: case 138: case 203: case 212: case 359: case 362: case 557: return 1;
    case 7: case 8: case 13: case 14: case 15: case 16: case 17: case 58: case 70: case 89:
    case 90: case 91: case 140: return 2;
    case 141: return 4;
    case 5: case 51: case 53: case 56: case 57: case 59: case 67: case 68: case 95: case 197:
    case 204: case 583: return 0;
    default: return -1;
    }
}

static int isKnownType(int type) {
    switch (type) {
    case T_ARTBOARD: case T_NODE: case T_KEYED_OBJECT: case T_KEYED_PROPERTY: case T_KEYFRAME_DOUBLE:
    case T_LINEAR_ANIMATION: case T_BONE: case T_ROOT_BONE: case T_SKIN: case T_TENDON: case T_WEIGHT:
    case T_STATE_MACHINE: case T_SM_NUMBER: case T_SM_LAYER: case T_SM_TRIGGER: case T_SM_BOOL:
    case T_NESTED_ARTBOARD: case T_IMAGE_ASSET: case T_FILE_ASSET_CONTENTS: case T_MESH_VERTEX:
    case T_MESH: case T_SM_LISTENER: case T_EVENT: case T_OPEN_URL_EVENT: case T_FONT_ASSET:
    case T_AUDIO_ASSET: case T_VM_NUMBER: case T_VIEW_MODEL: case T_VM_BOOLEAN: return 1;
    default: return 0;
    }
}

static void readProperty(Reader *r, Record *rec, uint64_t key, int kind) {
    if (kind == 1) {
        long length = 0;
        unsigned char *bytes = readBytes(r, &length);
        if (!bytes) return;
        switch (key) {
        case 4: case 55: case 138: case 203: case 557: free(rec->name); rec->name = (char *)bytes; return;
        case 362: free(rec->cdnBaseUrl); rec->cdnBaseUrl = (char *)bytes; return;
        case 212: case 359: free(rec->bytes); rec->bytes = bytes; rec->bytesLength = length; return;
        default: free(bytes); return;
        }
    }
    if (kind == 2) {
        float v = readFloat(r);
        switch (key) {
        case 7: rec->width = v; break;
        case 8: rec->height = v; break;
        case 13: case 90: rec->x = v; break;
        case 14: case 91: rec->y = v; break;
        case 15: rec->rotation = v; break;
        case 16: rec->scaleX = v; break;
        case 17: rec->scaleY = v; break;
        case 58: rec->speed = v; break;
        case 70: case 140: rec->value = v; break;
        case 89: rec->length = v; break;
        }
        return;
    }
    if (kind == 3) { readFloat(r); return; }
    if (kind == 4) {
        if (r->pos >= r->length) { r->failed = 1; return; }
        rec->boolValue = r->data[r->pos++] != 0;
        return;
    }
    long v = (long)readVarUint(r);
    switch (key) {
    case 5: rec->parentId = v; break;
    case 51: rec->objectId = v; break;
    case 53: rec->propertyKey = v; break;
    case 56: rec->fps = v; break;
    case 57: rec->duration = v; break;
    case 59: rec->loop = v; break;
    case 67: rec->frame = v; break;
    case 68: rec->interpolation = v; break;
    case 197: rec->artboardId = v; break;
    case 204: rec->assetId = v; break;
    case 583: rec->viewModelId = v; break;
    }
}

static void freeFile(RivFile *f) {
    if (!f) return;
    for (int i = 0; i < f->recordCount; i++) {
        free(f->records[i].name);
        free(f->records[i].bytes);
        free(f->records[i].cdnBaseUrl);
    }
    for (int i = 0; i < f->artboardCount; i++) {
        ArtboardModel *a = &f->artboards[i];
        free(a->objects); free(a->animations); free(a->machines); free(a->events); free(a->nested);
    }
    free(f->records); free(f->artboards); free(f->assets); free(f->viewModels); free(f->path);
    free(f);
}

/* Groups the flat record stream into artboards, assets and view models. */
static void buildModel(RivFile *f) {
    ArtboardModel *ab = NULL;
    SM *sm = NULL;
    Animation *anim = NULL;
    for (int i = 0; i < f->recordCount; i++) {
        Record *rec = &f->records[i];
        switch (rec->type) {
        case T_IMAGE_ASSET: case T_FONT_ASSET: case T_AUDIO_ASSET:
            f->assets = grow(f->assets, f->assetCount, sizeof(Asset));
            f->assets[f->assetCount++] = (Asset){ i, -1 };
            continue;
        case T_FILE_ASSET_CONTENTS:
            if (f->assetCount > 0) f->assets[f->assetCount - 1].contents = i;
            continue;
        case T_VIEW_MODEL:
            f->viewModels = grow(f->viewModels, f->viewModelCount, sizeof(ViewModel));
            f->viewModels[f->viewModelCount++] = (ViewModel){ i, i + 1, 0 };
            continue;
        case T_VM_NUMBER: case T_VM_BOOLEAN:
            if (f->viewModelCount > 0) f->viewModels[f->viewModelCount - 1].propertyCount++;
            continue;
        case T_ARTBOARD:
            f->artboards = grow(f->artboards, f->artboardCount, sizeof(ArtboardModel));
            ab = &f->artboards[f->artboardCount++];
            memset(ab, 0, sizeof(*ab));
            ab->record = i;
            ab->objects = grow(NULL, 0, sizeof(int));
            ab->objects[ab->objectCount++] = i;
            sm = NULL;
            anim = NULL;
            continue;
        }
        if (!ab) continue;
        switch (rec->type) {
        case T_LINEAR_ANIMATION:
            ab->animations = grow(ab->animations, ab->animationCount, sizeof(Animation));
            anim = &ab->animations[ab->animationCount++];
            *anim = (Animation){ i, { i + 1, 0 } };
            break;
        case T_KEYED_OBJECT: case T_KEYED_PROPERTY: case T_KEYFRAME_DOUBLE:
            if (anim) anim->keyedObjects.count = i + 1 - anim->keyedObjects.first;
            break;
        case T_STATE_MACHINE:
            ab->machines = grow(ab->machines, ab->machineCount, sizeof(SM));
            sm = &ab->machines[ab->machineCount++];
            *sm = (SM){ i, { i + 1, 0 }, 0, 0, 0 };
            break;
        case T_SM_NUMBER: case T_SM_TRIGGER: case T_SM_BOOL:
            if (sm) { sm->inputs.count = i + 1 - sm->inputs.first; sm->inputCount++; }
            break;
        case T_SM_LAYER: if (sm) sm->layerCount++; break;
        case T_SM_LISTENER: if (sm) sm->listenerCount++; break;
        default:
            /* Components (nodes, bones, meshes, events, nested artboards ...) are the artboard's
               own objects, which parentId and objectId index. */
            ab->objects = grow(ab->objects, ab->objectCount, sizeof(int));
            ab->objects[ab->objectCount++] = i;
            if (rec->type == T_EVENT || rec->type == T_OPEN_URL_EVENT) {
                ab->events = grow(ab->events, ab->eventCount, sizeof(int));
                ab->events[ab->eventCount++] = i;
            } else if (rec->type == T_NESTED_ARTBOARD) {
                ab->nested = grow(ab->nested, ab->nestedCount, sizeof(int));
                ab->nested[ab->nestedCount++] = i;
            }
        }
    }
}

static RivFile *parseRiv(const char *path, char *error, size_t errorSize) {
    FILE *in = fopen(path, "rb");
    if (!in) { snprintf(error, errorSize, "Cannot open file: %s", path); return NULL; }
    fseek(in, 0, SEEK_END);
    long size = ftell(in);
    fseek(in, 0, SEEK_SET);
    unsigned char *data = malloc(size > 0 ? (size_t)size : 1);
    size_t got = size > 0 ? fread(data, 1, (size_t)size, in) : 0;
    fclose(in);
    Reader r = { data, got, 0, 0 };
    if (got < 4 || memcmp(data, "RIVE", 4) != 0) {
        free(data);
        snprintf(error, errorSize, "Not a Rive file (missing RIVE header): %s", path);
        return NULL;
    }
    r.pos = 4;
    RivFile *f = calloc(1, sizeof(RivFile));
    f->path = strdup(path);
    f->major = (int)readVarUint(&r);
    f->minor = (int)readVarUint(&r);
    readVarUint(&r); /* file id */

    /* Table of contents: property keys, then their field kinds, 2 bits each. */
    uint64_t *keys = NULL;
    int keyCount = 0;
    for (;;) {
        uint64_t key = readVarUint(&r);
        if (r.failed || key == 0) break;
        keys = grow(keys, keyCount, sizeof(uint64_t));
        keys[keyCount++] = key;
    }
    int *kinds = calloc((size_t)keyCount + 1, sizeof(int));
    uint32_t bits = 0;
    for (int i = 0; i < keyCount && !r.failed; i++) {
        if (i % 4 == 0) {
            if (r.pos + 4 > r.length) { r.failed = 1; break; }
            memcpy(&bits, r.data + r.pos, 4);
            r.pos += 4;
        }
        kinds[i] = (int)((bits >> ((i % 4) * 2)) & 3);
    }

    while (!r.failed && r.pos < r.length) {
        int type = (int)readVarUint(&r);
        f->records = grow(f->records, f->recordCount, sizeof(Record));
        Record *rec = &f->records[f->recordCount++];
        memset(rec, 0, sizeof(*rec));
        rec->type = type;
        rec->parentId = rec->objectId = rec->viewModelId = rec->artboardId = -1;
        rec->scaleX = rec->scaleY = 1;
        rec->speed = 1;
        rec->interpolation = 1;
        if (isKnownType(type)) f->coveredCount++;
        for (;;) {
            uint64_t key = readVarUint(&r);
            if (r.failed || key == 0) break;
            int kind = knownFieldKind(key);
            if (kind < 0) {
                for (int k = 0; k < keyCount; k++) if (keys[k] == key) { kind = kinds[k]; break; }
                if (kind < 0) { r.failed = 1; break; }
            }
            readProperty(&r, rec, key, kind);
        }
    }
    free(keys);
    free(kinds);
    free(data);
    if (r.failed) {
        snprintf(error, errorSize, "Malformed Rive object stream: %s", path);
        freeFile(f);
        return NULL;
    }
    buildModel(f);
    f->animation = -1;
    f->stateMachine = -1;
    f->speed = 1;
    return f;
}

/* ---- animation sampling ------------------------------------------------------------------- */
/* The value of one keyed property at a time in frames; NAN when the animation doesn't key it.
   Key frames are taken in stream order; between two of them the earlier one's interpolation
   applies (0 hold, anything else linear). */
static float keyedValue(RivFile *f, Animation *a, int objectIndex, long propertyKey, float frame) {
    int inObject = 0, inProperty = 0;
    Record *prev = NULL;
    for (int i = a->keyedObjects.first; i < a->keyedObjects.first + a->keyedObjects.count; i++) {
        Record *rec = &f->records[i];
        if (rec->type == T_KEYED_OBJECT) {
            inObject = rec->objectId == objectIndex;
            inProperty = 0;
        } else if (rec->type == T_KEYED_PROPERTY) {
            inProperty = inObject && (rec->propertyKey == propertyKey ||
                (propertyKey == 13 && rec->propertyKey == 90) || (propertyKey == 14 && rec->propertyKey == 91));
        } else if (rec->type == T_KEYFRAME_DOUBLE && inProperty) {
            if ((float)rec->frame > frame) {
                if (!prev) return rec->value;
                if (prev->interpolation == 0) return prev->value;
                float t = (frame - (float)prev->frame) / (float)(rec->frame - prev->frame);
                return prev->value + (rec->value - prev->value) * t;
            }
            prev = rec;
        }
    }
    return prev ? prev->value : NAN;
}

typedef struct { float x, y, rotation, scaleX, scaleY; } Pose;

static Pose localPose(RivFile *f, ArtboardModel *ab, Animation *a, int objectIndex, float frame) {
    Record *rec = &f->records[ab->objects[objectIndex]];
    Pose p = { rec->x, rec->y, rec->rotation, rec->scaleX, rec->scaleY };
    if (a) {
        float v;
        if (!isnan(v = keyedValue(f, a, objectIndex, 13, frame))) p.x = v;
        if (!isnan(v = keyedValue(f, a, objectIndex, 14, frame))) p.y = v;
        if (!isnan(v = keyedValue(f, a, objectIndex, 15, frame))) p.rotation = v;
        if (!isnan(v = keyedValue(f, a, objectIndex, 16, frame))) p.scaleX = v;
        if (!isnan(v = keyedValue(f, a, objectIndex, 17, frame))) p.scaleY = v;
    }
    return p;
}

/* World position of an object: its local pose carried through each parent's transform. */
static void worldPosition(RivFile *f, ArtboardModel *ab, Animation *a, int objectIndex, float frame,
                          float *outX, float *outY) {
    float x = 0, y = 0;
    int guard = 0;
    for (int i = objectIndex; i > 0 && i < ab->objectCount && guard < 256; guard++) {
        Pose p = localPose(f, ab, a, i, frame);
        float nx = x * p.scaleX, ny = y * p.scaleY;
        float c = cosf(p.rotation), s = sinf(p.rotation);
        x = nx * c - ny * s + p.x;
        y = nx * s + ny * c + p.y;
        long parent = f->records[ab->objects[i]].parentId;
        if (parent <= 0 || parent == i) break;
        i = (int)parent;
    }
    *outX = x;
    *outY = y;
}

static float animationSeconds(Record *anim) {
    return anim->fps > 0 ? (float)anim->duration / (float)anim->fps : 0;
}

static int isBone(int type) { return type == T_BONE || type == T_ROOT_BONE; }

/* ---- JNI plumbing ------------------------------------------------------------------------- */
static void throwRuntime(JNIEnv *env, const char *message) {
    jclass cls = (*env)->FindClass(env, "java/lang/RuntimeException");
    if (cls) (*env)->ThrowNew(env, cls, message);
}

static char *utf(JNIEnv *env, jstring s) {
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars ? chars : "");
    if (chars) (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

static RivFile *openPath(JNIEnv *env, jstring path, int throwOnError) {
    char error[1024];
    char *p = utf(env, path);
    RivFile *f = parseRiv(p, error, sizeof(error));
    free(p);
    if (!f && throwOnError) throwRuntime(env, error);
    return f;
}

static jstring str(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s ? s : ""); }

static jstring bufferString(JNIEnv *env, Buffer *b) {
    jstring result = str(env, b->text);
    free(b->text);
    return result;
}

#define FILE_OF(h) ((RivFile *)(intptr_t)(h))
#define FN(name) JNICALL Java_com_welraria_rivestudio_bridge_RiveBridge_##name

static ArtboardModel *artboardAt(RivFile *f, jint index) {
    return f && index >= 0 && index < f->artboardCount ? &f->artboards[index] : NULL;
}

static SM *machineAt(RivFile *f, jint ab, jint sm) {
    ArtboardModel *a = artboardAt(f, ab);
    return a && sm >= 0 && sm < a->machineCount ? &a->machines[sm] : NULL;
}


/* ---- file, context and handles ------------------------------------------------------------ */
JNIEXPORT jlong FN(createContext)(JNIEnv *env, jobject self) {
    return (jlong)(intptr_t)calloc(1, 16);
}

JNIEXPORT void FN(destroyContext)(JNIEnv *env, jobject self, jlong context) {
    free((void *)(intptr_t)context);
}

JNIEXPORT jlong FN(loadFile)(JNIEnv *env, jobject self, jlong context, jstring path) {
    if (context == 0) return 0;
    return (jlong)(intptr_t)openPath(env, path, 0);
}

JNIEXPORT jlong FN(loadFileForInspector)(JNIEnv *env, jobject self, jstring path) {
    return (jlong)(intptr_t)openPath(env, path, 0);
}

JNIEXPORT void FN(destroyFile)(JNIEnv *env, jobject self, jlong handle) { freeFile(FILE_OF(handle)); }

JNIEXPORT jint FN(getFileRuntimeVersion)(JNIEnv *env, jobject self, jlong h) { return FILE_OF(h)->major; }

/* ---- artboards, animations, state machines ------------------------------------------------ */
JNIEXPORT jint FN(getArtboardCount)(JNIEnv *env, jobject self, jlong h) { return FILE_OF(h)->artboardCount; }

JNIEXPORT jstring FN(getArtboardName)(JNIEnv *env, jobject self, jlong h, jint i) {
    ArtboardModel *a = artboardAt(FILE_OF(h), i);
    return str(env, a ? FILE_OF(h)->records[a->record].name : "");
}

JNIEXPORT jfloat FN(getArtboardWidth)(JNIEnv *env, jobject self, jlong h, jint i) {
    ArtboardModel *a = artboardAt(FILE_OF(h), i);
    return a ? FILE_OF(h)->records[a->record].width : 0;
}

JNIEXPORT jfloat FN(getArtboardHeight)(JNIEnv *env, jobject self, jlong h, jint i) {
    ArtboardModel *a = artboardAt(FILE_OF(h), i);
    return a ? FILE_OF(h)->records[a->record].height : 0;
}

JNIEXPORT jboolean FN(isDefaultArtboard)(JNIEnv *env, jobject self, jlong h, jint i) {
    return i == 0 && FILE_OF(h)->artboardCount > 0;
}

static ViewModel *defaultViewModel(RivFile *f, jint ab) {
    ArtboardModel *a = artboardAt(f, ab);
    if (!a) return NULL;
    long id = f->records[a->record].viewModelId;
    return id >= 0 && id < f->viewModelCount ? &f->viewModels[id] : NULL;
}

JNIEXPORT jstring FN(getDefaultViewModelName)(JNIEnv *env, jobject self, jlong h, jint ab) {
    ViewModel *vm = defaultViewModel(FILE_OF(h), ab);
    return str(env, vm ? FILE_OF(h)->records[vm->record].name : "");
}

JNIEXPORT jint FN(getDefaultViewModelPropertyCount)(JNIEnv *env, jobject self, jlong h, jint ab) {
    ViewModel *vm = defaultViewModel(FILE_OF(h), ab);
    return vm ? vm->propertyCount : 0;
}

JNIEXPORT jstring FN(getDefaultViewModelPropertyName)(JNIEnv *env, jobject self, jlong h, jint ab, jint p) {
    ViewModel *vm = defaultViewModel(FILE_OF(h), ab);
    return str(env, vm && p >= 0 && p < vm->propertyCount ? FILE_OF(h)->records[vm->firstProperty + p].name : "");
}

JNIEXPORT jint FN(getDefaultViewModelPropertyType)(JNIEnv *env, jobject self, jlong h, jint ab, jint p) {
    ViewModel *vm = defaultViewModel(FILE_OF(h), ab);
    if (!vm || p < 0 || p >= vm->propertyCount) return 0;
    /* Codes as ViewModelPropertyType.fromCode: 2 number, 3 boolean. */
    return FILE_OF(h)->records[vm->firstProperty + p].type == T_VM_NUMBER ? 2 : 3;
}

static Record *animationRecord(RivFile *f, jint ab, jint an) {
    ArtboardModel *a = artboardAt(f, ab);
    return a && an >= 0 && an < a->animationCount ? &f->records[a->animations[an].record] : NULL;
}

JNIEXPORT jint FN(getAnimationCount)(JNIEnv *env, jobject self, jlong h, jint ab) {
    ArtboardModel *a = artboardAt(FILE_OF(h), ab);
    return a ? a->animationCount : 0;
}

JNIEXPORT jstring FN(getAnimationName)(JNIEnv *env, jobject self, jlong h, jint ab, jint an) {
    Record *r = animationRecord(FILE_OF(h), ab, an);
    return str(env, r ? r->name : "");
}

JNIEXPORT jfloat FN(getAnimationDuration)(JNIEnv *env, jobject self, jlong h, jint ab, jint an) {
    Record *r = animationRecord(FILE_OF(h), ab, an);
    return r ? animationSeconds(r) : 0;
}

JNIEXPORT jfloat FN(getAnimationFPS)(JNIEnv *env, jobject self, jlong h, jint ab, jint an) {
    Record *r = animationRecord(FILE_OF(h), ab, an);
    return r ? (float)r->fps : 0;
}

JNIEXPORT jint FN(getAnimationLoop)(JNIEnv *env, jobject self, jlong h, jint ab, jint an) {
    Record *r = animationRecord(FILE_OF(h), ab, an);
    return r ? (jint)r->loop : 0;
}

JNIEXPORT jobjectArray FN(getAnimationNames)(JNIEnv *env, jobject self, jstring path) {
    RivFile *f = openPath(env, path, 1);
    if (!f) return NULL;
    ArtboardModel *a = artboardAt(f, 0);
    int count = a ? a->animationCount : 0;
    jobjectArray names = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, names, i, str(env, f->records[a->animations[i].record].name));
    }
    freeFile(f);
    return names;
}

JNIEXPORT jint FN(getStateMachineCount)(JNIEnv *env, jobject self, jlong h, jint ab) {
    ArtboardModel *a = artboardAt(FILE_OF(h), ab);
    return a ? a->machineCount : 0;
}

JNIEXPORT jstring FN(getStateMachineName)(JNIEnv *env, jobject self, jlong h, jint ab, jint sm) {
    SM *m = machineAt(FILE_OF(h), ab, sm);
    return str(env, m ? FILE_OF(h)->records[m->record].name : "");
}

static Record *inputRecord(RivFile *f, jint ab, jint sm, jint in) {
    SM *m = machineAt(f, ab, sm);
    if (!m) return NULL;
    int seen = 0;
    for (int i = m->inputs.first; i < m->inputs.first + m->inputs.count; i++) {
        int t = f->records[i].type;
        if ((t == T_SM_NUMBER || t == T_SM_TRIGGER || t == T_SM_BOOL) && seen++ == in) return &f->records[i];
    }
    return NULL;
}

JNIEXPORT jint FN(getSMInputCount)(JNIEnv *env, jobject self, jlong h, jint ab, jint sm) {
    SM *m = machineAt(FILE_OF(h), ab, sm);
    return m ? m->inputCount : 0;
}

JNIEXPORT jstring FN(getSMInputName)(JNIEnv *env, jobject self, jlong h, jint ab, jint sm, jint in) {
    Record *r = inputRecord(FILE_OF(h), ab, sm, in);
    return str(env, r ? r->name : "");
}

JNIEXPORT jint FN(getSMInputType)(JNIEnv *env, jobject self, jlong h, jint ab, jint sm, jint in) {
    Record *r = inputRecord(FILE_OF(h), ab, sm, in);
    if (!r) return 2;
    return r->type == T_SM_BOOL ? 0 : r->type == T_SM_NUMBER ? 1 : 2;
}

JNIEXPORT jboolean FN(getSMInputDefaultBool)(JNIEnv *env, jobject self, jlong h, jint ab, jint sm, jint in) {
    Record *r = inputRecord(FILE_OF(h), ab, sm, in);
    return r ? (jboolean)r->boolValue : 0;
}

JNIEXPORT jfloat FN(getSMInputDefaultNumber)(JNIEnv *env, jobject self, jlong h, jint ab, jint sm, jint in) {
    Record *r = inputRecord(FILE_OF(h), ab, sm, in);
    return r ? r->value : 0;
}

JNIEXPORT jint FN(getEventCount)(JNIEnv *env, jobject self, jlong h, jint ab, jint sm) {
    ArtboardModel *a = artboardAt(FILE_OF(h), ab);
    return a ? a->eventCount : 0;
}

JNIEXPORT jstring FN(getEventName)(JNIEnv *env, jobject self, jlong h, jint ab, jint sm, jint ev) {
    ArtboardModel *a = artboardAt(FILE_OF(h), ab);
    return str(env, a && ev >= 0 && ev < a->eventCount ? FILE_OF(h)->records[a->events[ev]].name : "");
}

JNIEXPORT jint FN(getEventType)(JNIEnv *env, jobject self, jlong h, jint ab, jint sm, jint ev) {
    ArtboardModel *a = artboardAt(FILE_OF(h), ab);
    if (!a || ev < 0 || ev >= a->eventCount) return 0;
    return FILE_OF(h)->records[a->events[ev]].type == T_OPEN_URL_EVENT ? 1 : 0;
}

JNIEXPORT jint FN(getNestedArtboardCount)(JNIEnv *env, jobject self, jlong h, jint ab) {
    ArtboardModel *a = artboardAt(FILE_OF(h), ab);
    return a ? a->nestedCount : 0;
}

JNIEXPORT jstring FN(getNestedArtboardName)(JNIEnv *env, jobject self, jlong h, jint ab, jint n) {
    ArtboardModel *a = artboardAt(FILE_OF(h), ab);
    return str(env, a && n >= 0 && n < a->nestedCount ? FILE_OF(h)->records[a->nested[n]].name : "");
}

JNIEXPORT jstring FN(getNestedArtboardSourceName)(JNIEnv *env, jobject self, jlong h, jint ab, jint n) {
    RivFile *f = FILE_OF(h);
    ArtboardModel *a = artboardAt(f, ab);
    if (!a || n < 0 || n >= a->nestedCount) return str(env, "");
    ArtboardModel *source = artboardAt(f, (jint)f->records[a->nested[n]].artboardId);
    return str(env, source ? f->records[source->record].name : "");
}

/* ---- assets -------------------------------------------------------------------------------- */
static Asset *assetAt(RivFile *f, jint i) { return i >= 0 && i < f->assetCount ? &f->assets[i] : NULL; }

JNIEXPORT jint FN(getAssetCount)(JNIEnv *env, jobject self, jlong h) { return FILE_OF(h)->assetCount; }

JNIEXPORT jstring FN(getAssetName)(JNIEnv *env, jobject self, jlong h, jint i) {
    Asset *a = assetAt(FILE_OF(h), i);
    return str(env, a ? FILE_OF(h)->records[a->record].name : "");
}

JNIEXPORT jint FN(getAssetType)(JNIEnv *env, jobject self, jlong h, jint i) {
    Asset *a = assetAt(FILE_OF(h), i);
    if (!a) return 0;
    int type = FILE_OF(h)->records[a->record].type;
    return type == T_IMAGE_ASSET ? 1 : type == T_AUDIO_ASSET ? 2 : 0;
}

JNIEXPORT jlong FN(getAssetSizeBytes)(JNIEnv *env, jobject self, jlong h, jint i) {
    Asset *a = assetAt(FILE_OF(h), i);
    return a && a->contents >= 0 ? FILE_OF(h)->records[a->contents].bytesLength : 0;
}

static void uuidText(Record *r, char *out) {
    out[0] = 0;
    for (long i = 0; i < r->bytesLength && i < 16; i++) {
        sprintf(out + strlen(out), "%s%02x", (i == 4 || i == 6 || i == 8 || i == 10) && r->bytesLength == 16 ? "-" : "",
                r->bytes[i]);
    }
}

JNIEXPORT jstring FN(getAssetCdnUuid)(JNIEnv *env, jobject self, jlong h, jint i) {
    Asset *a = assetAt(FILE_OF(h), i);
    char text[64] = "";
    if (a) uuidText(&FILE_OF(h)->records[a->record], text);
    return str(env, text);
}

JNIEXPORT jstring FN(getAssetCdnUrl)(JNIEnv *env, jobject self, jlong h, jint i) {
    Asset *a = assetAt(FILE_OF(h), i);
    if (!a) return str(env, "");
    Record *r = &FILE_OF(h)->records[a->record];
    char uuid[64] = "";
    uuidText(r, uuid);
    if (!r->cdnBaseUrl || !*r->cdnBaseUrl || !*uuid) return str(env, "");
    Buffer b = { 0 };
    appendf(&b, "%s/%s", r->cdnBaseUrl, uuid);
    return bufferString(env, &b);
}

/* ---- deep inspect -------------------------------------------------------------------------- */
JNIEXPORT jstring FN(getDeepInspectJson)(JNIEnv *env, jobject self, jstring path) {
    RivFile *f = openPath(env, path, 1);
    if (!f) return NULL;
    int count[512] = { 0 };
    long embedded = 0;
    int png = 0, webp = 0;
    for (int i = 0; i < f->recordCount; i++) {
        Record *r = &f->records[i];
        if (r->type >= 0 && r->type < 512) count[r->type]++;
        if (r->type == T_FILE_ASSET_CONTENTS) {
            embedded += r->bytesLength;
            if (r->bytesLength >= 8 && memcmp(r->bytes, "\x89PNG", 4) == 0) png++;
            if (r->bytesLength >= 12 && memcmp(r->bytes + 8, "WEBP", 4) == 0) webp++;
        }
    }
    size_t length = strlen(f->path);
    int rev = length >= 4 && strcmp(f->path + length - 4, ".rev") == 0;
    Buffer b = { 0 };
    appendf(&b, "{\n  \"schemaVersion\": \"joyous.deep-inspect.evidence.v0\",\n  \"fileKind\": \"%s\",\n  \"path\": ",
            rev ? "Rev" : "Rive");
    appendJsonString(&b, f->path);
    appendf(&b, ",\n  \"runtime\": { \"major\": %d, \"minor\": %d },\n", f->major, f->minor);
    appendf(&b, "  \"recordCount\": %d,\n  \"coveredRecordCount\": %d,\n", f->recordCount, f->coveredCount);
    appendf(&b, "  \"artboards\": %d,\n  \"mesh\": %d,\n  \"vertices\": %d,\n  \"skin\": %d,\n  \"tendon\": %d,\n"
            "  \"weight\": %d,\n", f->artboardCount, count[T_MESH], count[T_MESH_VERTEX], count[T_SKIN],
            count[T_TENDON], count[T_WEIGHT]);
    appendf(&b, "  \"animations\": %d,\n  \"keyedObjects\": %d,\n  \"keyedProperties\": %d,\n  \"keyFrames\": %d,\n",
            count[T_LINEAR_ANIMATION], count[T_KEYED_OBJECT], count[T_KEYED_PROPERTY], count[T_KEYFRAME_DOUBLE]);
    appendf(&b, "  \"resourceBlocks\": %d,\n  \"imageAssets\": %d,\n  \"pngImages\": %d,\n  \"webpImages\": %d,\n"
            "  \"embeddedBytes\": %ld,\n  \"diagnostics\": []\n}", count[T_FILE_ASSET_CONTENTS],
            count[T_IMAGE_ASSET], png, webp, embedded);
    freeFile(f);
    return bufferString(env, &b);
}

/* ---- skeleton motion ----------------------------------------------------------------------- */
/* Bone ids are the bones' indexes in the artboard's object list; parentId is -1 for a root. */
static long boneParent(RivFile *f, ArtboardModel *a, int objectIndex) {
    long parent = f->records[a->objects[objectIndex]].parentId;
    return parent > 0 && parent < a->objectCount && isBone(f->records[a->objects[parent]].type) ? parent : -1;
}

static void appendPose(Buffer *b, Pose p) {
    appendf(b, "{ \"x\": ");
    appendNumber(b, p.x);
    appendf(b, ", \"y\": ");
    appendNumber(b, p.y);
    appendf(b, ", \"rotation\": ");
    appendNumber(b, p.rotation);
    appendf(b, ", \"scaleX\": ");
    appendNumber(b, p.scaleX);
    appendf(b, ", \"scaleY\": ");
    appendNumber(b, p.scaleY);
    appendf(b, " }");
}

static void appendBonePath(Buffer *b, RivFile *f, ArtboardModel *a, int objectIndex, int depth) {
    long parent = boneParent(f, a, objectIndex);
    if (parent > 0 && depth < 256) {
        appendBonePath(b, f, a, (int)parent, depth + 1);
        appendf(b, "/");
    }
    const char *name = f->records[a->objects[objectIndex]].name;
    for (; name && *name; name++) {
        if (*name == '"' || *name == '\\') appendf(b, "\\%c", *name);
        else if ((unsigned char)*name >= 0x20) appendf(b, "%c", *name);
    }
}

JNIEXPORT jstring FN(exportSkeletonMotionJson)(JNIEnv *env, jobject self, jstring path, jint abIndex,
                                               jint animIndex, jfloat sampleFps, jfloat playbackSpeed,
                                               jstring toolVersion) {
    RivFile *f = openPath(env, path, 1);
    if (!f) return NULL;
    ArtboardModel *a = artboardAt(f, abIndex);
    if (!a || animIndex < 0 || animIndex >= a->animationCount) {
        freeFile(f);
        throwRuntime(env, "Artboard or animation index out of range.");
        return NULL;
    }
    Animation *anim = &a->animations[animIndex];
    Record *ar = &f->records[a->record], *animRec = &f->records[anim->record];
    float seconds = animationSeconds(animRec);
    int frameCount = (int)floorf(seconds / playbackSpeed * sampleFps + 0.5f) + 1;
    if (frameCount < 1) frameCount = 1;
    int *bones = malloc(sizeof(int) * (size_t)a->objectCount);
    int boneCount = 0;
    for (int i = 1; i < a->objectCount; i++) if (isBone(f->records[a->objects[i]].type)) bones[boneCount++] = i;

    char *fullPath = utf(env, path), *version = utf(env, toolVersion);
    const char *fileName = strrchr(fullPath, '/') ? strrchr(fullPath, '/') + 1 : fullPath;
    Buffer b = { 0 };
    appendf(&b, "{\n  \"schemaVersion\": \"joyous-motion-v1\",\n  \"kind\": \"joyous.motion.skeleton\",\n  \"toolVersion\": ");
    appendJsonString(&b, version);
    appendf(&b, ",\n  \"source\": { \"fileName\": ");
    appendJsonString(&b, fileName);
    appendf(&b, ", \"runtimeMajor\": %d, \"runtimeMinor\": %d },\n  \"export\": { \"sampleFps\": ", f->major, f->minor);
    appendNumber(&b, sampleFps);
    appendf(&b, ", \"playbackSpeed\": ");
    appendNumber(&b, playbackSpeed);
    appendf(&b, ", \"frameCount\": %d },\n  \"artboard\": { \"index\": %d, \"name\": ", frameCount, abIndex);
    appendJsonString(&b, ar->name);
    appendf(&b, ", \"width\": ");
    appendNumber(&b, ar->width);
    appendf(&b, ", \"height\": ");
    appendNumber(&b, ar->height);
    appendf(&b, " },\n  \"animation\": { \"index\": %d, \"name\": ", animIndex);
    appendJsonString(&b, animRec->name);
    appendf(&b, ", \"fps\": %ld, \"durationFrames\": %ld, \"durationSeconds\": ", animRec->fps, animRec->duration);
    appendNumber(&b, seconds);
    appendf(&b, ", \"loop\": %ld },\n  \"stateMachines\": [", animRec->loop);
    for (int s = 0; s < a->machineCount; s++) {
        SM *m = &a->machines[s];
        appendf(&b, "%s\n    { \"index\": %d, \"name\": ", s ? "," : "", s);
        appendJsonString(&b, f->records[m->record].name);
        appendf(&b, ", \"inputs\": [");
        Record *in;
        for (int i = 0; (in = inputRecord(f, abIndex, s, i)) != NULL; i++) {
            appendf(&b, "%s{ \"name\": ", i ? ", " : "");
            appendJsonString(&b, in->name);
            appendf(&b, ", \"type\": \"%s\" }", in->type == T_SM_BOOL ? "bool" : in->type == T_SM_NUMBER ? "number" : "trigger");
        }
        appendf(&b, "], \"events\": [");
        for (int e = 0; e < a->eventCount; e++) {
            appendf(&b, "%s", e ? ", " : "");
            appendJsonString(&b, f->records[a->events[e]].name);
        }
        appendf(&b, "], \"layers\": [");
        for (int l = 0; l < m->layerCount; l++) appendf(&b, "%s{ \"index\": %d, \"nodes\": [], \"edges\": [] }", l ? ", " : "", l);
        appendf(&b, "] }");
    }
    appendf(&b, "%s],\n  \"skeleton\": {\n    \"boneCount\": %d,\n    \"rootIds\": [", a->machineCount ? "\n  " : "", boneCount);
    int firstRoot = 1;
    for (int i = 0; i < boneCount; i++) {
        if (boneParent(f, a, bones[i]) < 0) { appendf(&b, "%s%d", firstRoot ? "" : ", ", bones[i]); firstRoot = 0; }
    }
    for (int pass = 0; pass < 2; pass++) {
        appendf(&b, "],\n    \"%s\": [", pass == 0 ? "nodes" : "bones");
        for (int i = 0; i < boneCount; i++) {
            Record *bone = &f->records[a->objects[bones[i]]];
            appendf(&b, "%s\n      { \"id\": %d, ", i ? "," : "", bones[i]);
            if (pass == 0) appendf(&b, "\"type\": \"bone\", ");
            appendf(&b, "\"name\": ");
            appendJsonString(&b, bone->name && *bone->name ? bone->name : "Bone");
            if (pass == 0) {
                appendf(&b, ", \"path\": \"");
                appendBonePath(&b, f, a, bones[i], 0);
                appendf(&b, "\"");
            }
            appendf(&b, ", \"parentId\": %ld", boneParent(f, a, bones[i]));
            if (pass == 0) {
                int depth = 0;
                for (long p = boneParent(f, a, bones[i]); p > 0 && depth < 256; p = boneParent(f, a, (int)p)) depth++;
                appendf(&b, ", \"childrenIds\": [");
                int firstChild = 1;
                for (int c = 0; c < boneCount; c++) {
                    if (boneParent(f, a, bones[c]) == bones[i]) { appendf(&b, "%s%d", firstChild ? "" : ", ", bones[c]); firstChild = 0; }
                }
                appendf(&b, "], \"depth\": %d", depth);
            }
            appendf(&b, ", \"length\": ");
            appendNumber(&b, bone->length);
            appendf(&b, ", \"rest\": ");
            appendPose(&b, localPose(f, a, NULL, bones[i], 0));
            appendf(&b, " }");
        }
        appendf(&b, "\n    ");
    }
    appendf(&b, "]\n  },\n  \"frames\": [");
    for (int fr = 0; fr < frameCount; fr++) {
        float time = fr / sampleFps * playbackSpeed;
        if (time > seconds) time = seconds;
        appendf(&b, "%s\n    { \"index\": %d, \"time\": ", fr ? "," : "", fr);
        appendNumber(&b, time);
        appendf(&b, ", \"bones\": [");
        for (int i = 0; i < boneCount; i++) {
            appendf(&b, "%s{ \"id\": %d, \"local\": ", i ? ", " : "", bones[i]);
            appendPose(&b, localPose(f, a, anim, bones[i], time * (float)animRec->fps));
            appendf(&b, " }");
        }
        appendf(&b, "] }");
    }
    appendf(&b, "\n  ]\n}\n");
    free(bones);
    free(fullPath);
    free(version);
    freeFile(f);
    return bufferString(env, &b);
}

/* ---- the stand-in renderer ----------------------------------------------------------------- */
JNIEXPORT void FN(setAnimation)(JNIEnv *env, jobject self, jlong h, jint ab, jint an) {
    RivFile *f = FILE_OF(h);
    if (!artboardAt(f, ab)) return;
    f->artboard = ab;
    f->animation = an;
    f->time = 0;
}

JNIEXPORT void FN(setAnimationSpeed)(JNIEnv *env, jobject self, jlong h, jfloat speed) {
    FILE_OF(h)->speed = speed;
}

JNIEXPORT void FN(setStateMachine)(JNIEnv *env, jobject self, jlong h, jint ab, jint sm) {
    RivFile *f = FILE_OF(h);
    if (!artboardAt(f, ab)) return;
    f->artboard = ab;
    f->stateMachine = sm;
}

static void fill(unsigned char *px, int w, int h, int x0, int y0, int x1, int y1, const unsigned char rgba[4]) {
    if (x0 < 0) x0 = 0;
    if (y0 < 0) y0 = 0;
    if (x1 > w) x1 = w;
    if (y1 > h) y1 = h;
    for (int y = y0; y < y1; y++) for (int x = x0; x < x1; x++) memcpy(px + ((size_t)y * w + x) * 4, rgba, 4);
}

JNIEXPORT jbyteArray FN(renderFrame)(JNIEnv *env, jobject self, jlong context, jlong h, jint width, jint height) {
    static const unsigned char background[4] = { 0x22, 0x26, 0x2e, 0xff };
    static const unsigned char artboardColor[4] = { 0xe8, 0xee, 0xf5, 0xff };
    static const unsigned char nodeColor[4] = { 0xe0, 0x53, 0x3d, 0xff };
    RivFile *f = FILE_OF(h);
    if (!context || !f || width <= 0 || height <= 0) return NULL;
    size_t size = (size_t)width * height * 4;
    unsigned char *px = malloc(size);
    fill(px, width, height, 0, 0, width, height, background);
    ArtboardModel *a = artboardAt(f, f->artboard);
    if (a) {
        Record *ar = &f->records[a->record];
        /* Fit "contain", centred. */
        float scale = ar->width > 0 && ar->height > 0 ? fminf(width / ar->width, height / ar->height) : 0;
        float ox = (width - ar->width * scale) / 2, oy = (height - ar->height * scale) / 2;
        fill(px, width, height, (int)ox, (int)oy, (int)(ox + ar->width * scale), (int)(oy + ar->height * scale), artboardColor);
        int an = f->animation >= 0 ? f->animation : 0;
        Animation *anim = an < a->animationCount ? &a->animations[an] : NULL;
        float frame = 0;
        if (anim) {
            Record *animRec = &f->records[anim->record];
            float seconds = animationSeconds(animRec), t = f->time;
            if (seconds > 0) {
                if (animRec->loop == 1) t = fmodf(t, seconds);
                else if (animRec->loop == 2) { t = fmodf(t, 2 * seconds); if (t > seconds) t = 2 * seconds - t; }
                else if (t > seconds) t = seconds;
            }
            frame = t * (float)animRec->fps;
        }
        for (int i = 1; i < a->objectCount; i++) {
            int type = f->records[a->objects[i]].type;
            if (type != T_NODE && !isBone(type)) continue;
            float x, y;
            worldPosition(f, a, anim, i, frame, &x, &y);
            int cx = (int)(ox + x * scale), cy = (int)(oy + y * scale);
            fill(px, width, height, cx - 3, cy - 3, cx + 4, cy + 4, nodeColor);
        }
        /* Each render advances the clock by one 60 fps frame at the chosen speed. */
        f->time += f->speed / 60.0f;
    }
    jbyteArray result = (*env)->NewByteArray(env, (jsize)size);
    (*env)->SetByteArrayRegion(env, result, 0, (jsize)size, (const jbyte *)px);
    free(px);
    return result;
}

static int insideArtboard(RivFile *f, int ab, float x, float y) {
    ArtboardModel *a = artboardAt(f, ab);
    if (!a) return 0;
    Record *r = &f->records[a->record];
    return x >= 0 && y >= 0 && x <= r->width && y <= r->height;
}

/* A pointer hits when it lies inside the artboard and the state machine has a listener. */
static int hits(RivFile *f, int ab, int sm, float x, float y) {
    SM *m = machineAt(f, ab, sm);
    return m && m->listenerCount > 0 && insideArtboard(f, ab, x, y);
}

static jint pointerEvent(RivFile *f, float x, float y) {
    int hit = hits(f, f->artboard, f->stateMachine, x, y);
    f->pointerHits += hit;
    return hit;
}

JNIEXPORT jint FN(pointerDown)(JNIEnv *env, jobject self, jlong h, jfloat x, jfloat y) { return pointerEvent(FILE_OF(h), x, y); }

JNIEXPORT jint FN(pointerUp)(JNIEnv *env, jobject self, jlong h, jfloat x, jfloat y) { return pointerEvent(FILE_OF(h), x, y); }

JNIEXPORT jstring FN(debugPointerHitJson)(JNIEnv *env, jobject self, jlong h, jint ab, jint sm, jfloat x, jfloat y) {
    RivFile *f = FILE_OF(h);
    ArtboardModel *a = artboardAt(f, ab);
    SM *m = machineAt(f, ab, sm);
    int inside = insideArtboard(f, ab, x, y);
    int listeners = m ? m->listenerCount : 0;
    Buffer b = { 0 };
    appendf(&b, "{\n  \"artboardIndex\": %d,\n  \"stateMachineIndex\": %d,\n  \"x\": ", ab, sm);
    appendNumber(&b, x);
    appendf(&b, ",\n  \"y\": ");
    appendNumber(&b, y);
    appendf(&b, ",\n  \"artboard\": ");
    if (a) {
        appendf(&b, "{ \"name\": ");
        appendJsonString(&b, f->records[a->record].name);
        appendf(&b, ", \"width\": ");
        appendNumber(&b, f->records[a->record].width);
        appendf(&b, ", \"height\": ");
        appendNumber(&b, f->records[a->record].height);
        appendf(&b, " }");
    } else {
        appendf(&b, "null");
    }
    appendf(&b, ",\n  \"stateMachine\": ");
    if (m) appendJsonString(&b, f->records[m->record].name); else appendf(&b, "null");
    appendf(&b, ",\n  \"insideArtboard\": %s,\n  \"listenerCount\": %d,\n  \"hit\": %s\n}",
            inside ? "true" : "false", listeners, hits(f, ab, sm, x, y) ? "true" : "false");
    return bufferString(env, &b);
}
