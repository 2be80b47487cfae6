/*
 * map_module: the interactive map's camera, behind the native methods of
 * com.zalralor.interactivemap.objects.Camera.
 *
 * World units are screen pixels at zoom 1, with y pointing up (HUD, pins and tiles all use it).
 * The camera's x/y is the bottom-left corner of a screen-sized view at zoom 1; zooming scales
 * the visible area about the view's centre (x + width / 2, y + height / 2), which MapView reads
 * back in distanceToCenter. MapView centres the world on the screen and hands setWorldSize its
 * top-right corner, so the world spans [width - worldWidth, worldWidth] on x (and likewise on
 * y): the view stays inside it while x is within +-getWPX() and y within +-getWPY().
 * setX/setY store what they are given (MapView's fling checks the limits itself, animateTo does
 * not); everything that tells what is on screen uses the position held inside the limits.
 * No GL here: the renderer reads getProjectionBox() and sets the projection itself.
 */
#include <jni.h>

#define MIN_ZOOM 1.0f
#define MAX_ZOOM 2.5f

static float cam_x, cam_y, cam_width, cam_height, zoom = 1.0f, world_width, world_height;
static float drawn_zoom = 0.0f;
static int force_update = 1;

/* How far the view's position may move from the centred one along one axis; 0 when the world is
 * no larger than the visible area. */
static float limit(float view, float world)
{
	float wp = world - view / 2 - view / (2 * zoom);
	return wp > 0 ? wp : 0;
}

static float clamp(float v, float lo, float hi)
{
	return v < lo ? lo : (v > hi ? hi : v);
}

static float shown_x(void)
{
	float wp = limit(cam_width, world_width);
	return clamp(cam_x, -wp, wp);
}

static float shown_y(void)
{
	float wp = limit(cam_height, world_height);
	return clamp(cam_y, -wp, wp);
}

/* The visible area in world units: left, right, bottom, top. */
static void view_box(float box[4])
{
	float half_w = cam_width / (2 * zoom), half_h = cam_height / (2 * zoom);
	float cx = shown_x() + cam_width / 2, cy = shown_y() + cam_height / 2;
	box[0] = cx - half_w;
	box[1] = cx + half_w;
	box[2] = cy - half_h;
	box[3] = cy + half_h;
}

static void keep_in_limits(void)
{
	cam_x = shown_x();
	cam_y = shown_y();
}

static float float_field(JNIEnv *env, jobject obj, const char *name)
{
	jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, "F");
	return id ? (*env)->GetFloatField(env, obj, id) : 0;
}

static float float_call(JNIEnv *env, jobject obj, const char *name)
{
	jmethodID id = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, "()F");
	return id ? (*env)->CallFloatMethod(env, obj, id) : 0;
}

static jobject grid_of(JNIEnv *env, jobject sprite)
{
	jmethodID id = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, sprite), "getGrid",
			"()Lcom/zalralor/interactivemap/objects/Grid;");
	return id ? (*env)->CallObjectMethod(env, sprite, id) : NULL;
}

static void set_grid_size(JNIEnv *env, jobject grid, float width, float height)
{
	jclass cls;
	if (grid == NULL)
		return;
	cls = (*env)->GetObjectClass(env, grid);
	(*env)->SetFloatField(env, grid, (*env)->GetFieldID(env, cls, "spriteWidth", "F"), width);
	(*env)->SetFloatField(env, grid, (*env)->GetFieldID(env, cls, "spriteHeight", "F"), height);
}

/* Sets a manager's shared grid (once it has one) from its owner class's static pixel size, e.g.
 * PinManager.pinGrid from Pin.PIN_WIDTH and Pin.PIN_HEIGHT. */
static void size_static_grid(JNIEnv *env, const char *manager, const char *grid_name,
		const char *owner, const char *width_name, const char *height_name)
{
	jclass mcls = (*env)->FindClass(env, manager), ocls = (*env)->FindClass(env, owner);
	jfieldID field;
	if (mcls == NULL || ocls == NULL)
		return;
	field = (*env)->GetStaticFieldID(env, mcls, grid_name, "Lcom/zalralor/interactivemap/objects/Grid;");
	if (field == NULL)
		return;
	set_grid_size(env, (*env)->GetStaticObjectField(env, mcls, field),
			(*env)->GetStaticIntField(env, ocls, (*env)->GetStaticFieldID(env, ocls, width_name, "I")) / zoom,
			(*env)->GetStaticIntField(env, ocls, (*env)->GetStaticFieldID(env, ocls, height_name, "I")) / zoom);
}

/* Sprites with a fixed size on screen (pins, the location arrow, callouts) get grids of that
 * size at the current zoom. */
static void recalculate_static_grid_size(JNIEnv *env)
{
	jclass cls;
	jfieldID field;
	jobject list;
	jobjectArray callouts;
	jsize i, n;

	size_static_grid(env, "com/zalralor/interactivemap/managers/PinManager", "pinGrid",
			"com/zalralor/interactivemap/objects/Pin", "PIN_WIDTH", "PIN_HEIGHT");
	if ((*env)->ExceptionCheck(env))
		return;
	size_static_grid(env, "com/zalralor/interactivemap/managers/LocationArrowManager", "arrowGrid",
			"com/zalralor/interactivemap/objects/LocationArrow", "ARROW_WIDTH", "ARROW_HEIGHT");
	if ((*env)->ExceptionCheck(env))
		return;

	cls = (*env)->FindClass(env, "com/zalralor/interactivemap/managers/CalloutManager");
	if (cls == NULL)
		return;
	field = (*env)->GetStaticFieldID(env, cls, "calloutArray", "Ljava/util/concurrent/CopyOnWriteArrayList;");
	if (field == NULL)
		return;
	list = (*env)->GetStaticObjectField(env, cls, field);
	if (list == NULL)
		return;
	callouts = (jobjectArray) (*env)->CallObjectMethod(env, list,
			(*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "toArray", "()[Ljava/lang/Object;"));
	if (callouts == NULL)
		return;
	n = (*env)->GetArrayLength(env, callouts);
	for (i = 0; i < n && !(*env)->ExceptionCheck(env); i++) {
		jobject callout = (*env)->GetObjectArrayElement(env, callouts, i);
		set_grid_size(env, grid_of(env, callout), float_field(env, callout, "static_width") / zoom,
				float_field(env, callout, "static_height") / zoom);
		(*env)->DeleteLocalRef(env, callout);
	}
}

static jfloatArray float_array(JNIEnv *env, const float *values, jsize n)
{
	jfloatArray result = (*env)->NewFloatArray(env, n);
	if (result != NULL)
		(*env)->SetFloatArrayRegion(env, result, 0, n, values);
	return result;
}

/* Screen point (y down from the top) to world point, through what is shown. */
static void to_world(const float screen[2], float world[2])
{
	float box[4];
	view_box(box);
	world[0] = box[0] + screen[0] / zoom;
	world[1] = box[3] - screen[1] / zoom;
}

#define CAMERA(ret, name) JNIEXPORT ret JNICALL Java_com_zalralor_interactivemap_objects_Camera_##name

CAMERA(jfloat, getX)(JNIEnv *env, jclass cls) { return cam_x; }
CAMERA(jfloat, getY)(JNIEnv *env, jclass cls) { return cam_y; }
CAMERA(jfloat, getWPX)(JNIEnv *env, jclass cls) { return limit(cam_width, world_width); }
CAMERA(jfloat, getWPY)(JNIEnv *env, jclass cls) { return limit(cam_height, world_height); }
CAMERA(jfloat, getWidth)(JNIEnv *env, jclass cls) { return cam_width; }
CAMERA(jfloat, getHeight)(JNIEnv *env, jclass cls) { return cam_height; }
CAMERA(jfloat, getZoom)(JNIEnv *env, jclass cls) { return zoom; }

CAMERA(void, setX)(JNIEnv *env, jclass cls, jfloat x) { cam_x = x; }
CAMERA(void, setY)(JNIEnv *env, jclass cls, jfloat y) { cam_y = y; }
CAMERA(void, setWidth)(JNIEnv *env, jclass cls, jfloat width) { cam_width = width; }
CAMERA(void, setHeight)(JNIEnv *env, jclass cls, jfloat height) { cam_height = height; }

CAMERA(void, setZoom)(JNIEnv *env, jclass cls, jfloat z)
{
	zoom = clamp(z, MIN_ZOOM, MAX_ZOOM);
	keep_in_limits();
}

/* Pinch: zooms about the view's centre, within MIN_ZOOM..MAX_ZOOM. */
CAMERA(void, onScale)(JNIEnv *env, jclass cls, jfloat scale_factor)
{
	zoom = clamp(zoom * scale_factor, MIN_ZOOM, MAX_ZOOM);
	keep_in_limits();
}

/* A finger down stops the view where it is shown (an animation may have left it past a limit). */
CAMERA(void, onDown)(JNIEnv *env, jclass cls)
{
	keep_in_limits();
}

/* Drag by screen pixels: the content follows the finger (screen y points down, world y up). */
CAMERA(void, onScroll)(JNIEnv *env, jclass cls, jfloat distance_x, jfloat distance_y)
{
	keep_in_limits();
	cam_x = clamp(cam_x + distance_x / zoom, -limit(cam_width, world_width), limit(cam_width, world_width));
	cam_y = clamp(cam_y - distance_y / zoom, -limit(cam_height, world_height), limit(cam_height, world_height));
}

/* MapView runs flings itself through setX/setY, and a tap moves nothing. */
CAMERA(void, onFling)(JNIEnv *env, jclass cls, jfloat velocity_x, jfloat velocity_y) {}
CAMERA(void, onSingleTapUp)(JNIEnv *env, jclass cls) {}

/* Scales a callout's grid by the given ratios, keeping its former size in oldWidth/oldHeight. */
CAMERA(void, convertGridSize)(JNIEnv *env, jclass cls, jfloat width_ratio, jfloat height_ratio, jobject callout)
{
	jclass ccls = (*env)->GetObjectClass(env, callout);
	jobject grid = grid_of(env, callout);
	float width, height;
	if (grid == NULL)
		return;
	width = float_field(env, grid, "spriteWidth");
	height = float_field(env, grid, "spriteHeight");
	(*env)->SetFloatField(env, callout, (*env)->GetFieldID(env, ccls, "oldWidth", "F"), width);
	(*env)->SetFloatField(env, callout, (*env)->GetFieldID(env, ccls, "oldHeight", "F"), height);
	set_grid_size(env, grid, width * width_ratio, height * height_ratio);
}

CAMERA(void, setWorldSize)(JNIEnv *env, jclass cls, jfloat width, jfloat height)
{
	world_width = width;
	world_height = height;
}

CAMERA(jfloatArray, getWorldSize)(JNIEnv *env, jclass cls)
{
	float size[2] = { world_width, world_height };
	return float_array(env, size, 2);
}

/* Once per frame, before the renderer reads the projection: after a forced update (a new surface)
 * or a change of zoom, the position is brought inside the limits and the fixed-size sprites
 * are resized for the zoom. */
CAMERA(void, draw)(JNIEnv *env, jclass cls)
{
	if (force_update || drawn_zoom != zoom) {
		keep_in_limits();
		recalculate_static_grid_size(env);
		drawn_zoom = zoom;
		force_update = 0;
	}
}

/* The area where a sprite's bottom-left corner must lie for a sprite of offsetH x offsetW to
 * show: left - offsetH, right, bottom - offsetW, top. With no offsets, the visible area. */
CAMERA(jfloatArray, getProjectionBox)(JNIEnv *env, jclass cls, jfloat offset_h, jfloat offset_w)
{
	float box[4];
	view_box(box);
	box[0] -= offset_h;
	box[2] -= offset_w;
	return float_array(env, box, 4);
}

CAMERA(jfloatArray, convertCoordinates)(JNIEnv *env, jclass cls, jfloatArray screen_pos)
{
	float screen[2], world[2];
	(*env)->GetFloatArrayRegion(env, screen_pos, 0, 2, screen);
	to_world(screen, world);
	return float_array(env, world, 2);
}

/* Whether the screen point falls on the sprite's rectangle (x, y being its bottom-left). */
CAMERA(jboolean, getSpriteClicked)(JNIEnv *env, jclass cls, jobject sprite, jfloatArray location)
{
	float screen[2], world[2], x, y;
	(*env)->GetFloatArrayRegion(env, location, 0, 2, screen);
	to_world(screen, world);
	x = float_field(env, sprite, "x");
	y = float_field(env, sprite, "y");
	return world[0] >= x && world[0] <= x + float_call(env, sprite, "getWidth")
			&& world[1] >= y && world[1] <= y + float_call(env, sprite, "getHeight");
}

CAMERA(jboolean, isSpriteInBoundingBox)(JNIEnv *env, jclass cls, jobject sprite, jfloatArray projection_box)
{
	float box[4], x = float_field(env, sprite, "x"), y = float_field(env, sprite, "y");
	(*env)->GetFloatArrayRegion(env, projection_box, 0, 4, box);
	return x > box[0] && x < box[1] && y > box[2] && y < box[3];
}

/* Whether any of the sprite's rectangle shows, the visible area grown by the paddings (pixels). */
CAMERA(jboolean, isSpriteInFrame)(JNIEnv *env, jclass cls, jobject sprite, jint x_padding, jint y_padding)
{
	float box[4], x = float_field(env, sprite, "x"), y = float_field(env, sprite, "y");
	view_box(box);
	return x < box[1] + x_padding && x + float_call(env, sprite, "getWidth") > box[0] - x_padding
			&& y < box[3] + y_padding && y + float_call(env, sprite, "getHeight") > box[2] - y_padding;
}

CAMERA(void, setForceUpdate)(JNIEnv *env, jclass cls, jboolean force)
{
	force_update = force;
}

CAMERA(void, recalculateStaticGridSize)(JNIEnv *env, jclass cls)
{
	recalculate_static_grid_size(env);
}
