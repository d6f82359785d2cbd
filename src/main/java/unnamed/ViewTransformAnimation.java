package unnamed;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * View转换动画，可用于转换View的缩放【scale】，旋转【rotation】，透明度【alpha】等
 */
public final class ViewTransformAnimation extends Animation {
    /**
     * True below API level 11, where View has no setAlpha, setRotation or setScaleX of its own.
     */
    static public final boolean LEGACY_API = Integer.valueOf(Build.VERSION.SDK).intValue()<11;
	
	/**
	 * At most one animation per view. Views are weakly keyed, so a view can still be collected.
	 */
	private static final WeakHashMap<View, ViewTransformAnimation> CACHE = new WeakHashMap<View, ViewTransformAnimation>();
	/**
	 * The view holds this animation. A strong reference back would keep the view alive as a CACHE
	 * key.
	 */
	private final WeakReference<View> viewRef;
	
	private final Camera camera = new Camera();
	private boolean pivotSet;
    private float alpha = 1.0f;
    private  float pivotX;
    private  float pivotY;
    private float rotationX;
    private float rotationY;
    private float rotationZ;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private  float translationX;
    private float translationY;

    private final RectF oldBounds = new RectF();
    private final RectF newBounds = new RectF();
    private final Matrix matrix = new Matrix();

    public static ViewTransformAnimation getOrCreate(View view) {
        ViewTransformAnimation animation = CACHE.get(view);
        // If the view's animation was replaced or cleared, a fresh one is attached, and earlier
        // transform values start over from identity.
        if( animation==null || animation != view.getAnimation() ) {
            animation = new ViewTransformAnimation(view);
            CACHE.put(view,animation);
        }
        return animation;
    }

    private ViewTransformAnimation(View  view){
    	super();
    	// With zero duration and fill-after, the transform takes effect at once and stays, acting
    	// as a static transform.
    	setDuration(0);
    	setFillAfter(true);
        view.setAnimation(this);
        viewRef = new WeakReference<View>(view);
    }

    /**
     * @return Current alpha value transformation, if any.
     */
    public float getAlpha() {
        return alpha;
    }

    /**
     * Set an alpha value transformation.
     *
     * @param alpha Alpha value where 0.0 is fully transparent and 1.0 is fully opaque.
     */
    public void setAlpha(float alpha) {
        // Alpha does not move the bounds, so only the view itself is invalidated.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            View view = viewRef.get();
            if( view!=null ) {
                view.invalidate();
            }
        }
    }

    /**
     * @return Current pivot point X coordinate in view local coordinates.
     */
    public float getPivotX() {
        return pivotX;
    }

    /**
     * Set an explicit pivot point for this view.
     *
     * @param pivotX The X coordinate of the pivot point in view local coordinates.
     */
    public void setPivotX(float pivotX) {
        // The first call always applies, even when the value matches, because switching from the
        // center pivot to an explicit pivot moves the geometry.
        if( !pivotSet || this.pivotX!=pivotX ) {
        	// Every geometry setter saves the bounds before the change and invalidates after it,
        	// so both the old and new areas are redrawn.
        	saveOldBounds();
        	pivotSet = true;
        	this.pivotX = pivotX;

        	invalidateParent();
        }
    }

    /**
     * @return Current pivot point Y coordinate in view local coordinates.
     */
    public float getPivotY() {
        return pivotY;
    }

    /**
     * Set an explicit pivot point for this view.
     *
     * @param pivotY The Y coordinate of the pivot point in view local coordinates.
     */
    public void setPivotY(float pivotY) {
        if( !pivotSet || this.pivotY!=pivotY ) {
        	saveOldBounds();
        	pivotSet = true;
        	this.pivotY = pivotY;
        	
        	invalidateParent();
        }
    }
    
    /**
     * @return Current rotation transformation in degrees.
     */
    public float getRotationZ() {
        return rotationZ;
    }

    /**
     * Set a rotation transformation to apply to the view.
     *
     * @param rotation the rotation in degrees
     */
    public void setRotationZ(float rotation) {
        if (rotationZ != rotation) {
        	saveOldBounds();
            rotationZ = rotation;
            
            invalidateParent();
        }
    }

    /**
     * @return Current rotation X transformation in degrees.
     */
    public float getRotationX() {
        return rotationX;
    }

    /**
     * Set a rotation X transformation to apply to the view.
     *
     * @param rotationX the rotation in degrees
     */
    public void setRotationX(float rotationX) {
        if (this.rotationX != rotationX) {
        	saveOldBounds();
            this.rotationX = rotationX;
            
            invalidateParent();
        }
    }

    /**
     * @return Current rotation Y transformation in degrees.
     */
    public float getRotationY() {
        return rotationY;
    }

    /**
     * Set a rotation Y transformation to apply to the view.
     *
     * @param rotationY the rotation in degrees
     */
    public void setRotationY(float rotationY) {
        if (this.rotationY != rotationY) {
        	saveOldBounds();
            this.rotationY = rotationY;

            invalidateParent();
        }
    }
    

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        if (this.scaleX != scaleX) {
        	saveOldBounds();
            this.scaleX = scaleX;

            invalidateParent();
        }
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        if (this.scaleY != scaleY) {
        	saveOldBounds();
            this.scaleY = scaleY;
            
            invalidateParent();
        }
    }

    /**
     * The amount that the view is scrolled in the X direction.
     */
    public int getScrollX() {
    	View view = viewRef.get();
    	if( view==null ) {
    		return 0;
    	}
    	return view.getScrollX();
    }

    /**
     * Scrolls the view horizontally to the given X offset.
     */
    public void setScrollX(int value) {
    	View view = viewRef.get();
    	if( view!=null ) {
            view.scrollTo(value, view.getScrollY());
    	}
    }
    
    /**
     * The amount that the view is scrolled in the Y direction.
     */
    public int getScrollY() {
        View view = viewRef.get();
    	if( view==null ) {
    		return 0;
    	}
    	return view.getScrollY();
    }

    public void setScrollY(int value) {
        View view = viewRef.get();
    	if( view!=null ) {
    		view.scrollTo(view.getScrollX(), value);
    	}
    }

    /**
     * @return The current translation value for the horizontal component of
     * the composite transform matrix.
     */
    public float getTranslationX() {
        return translationX;
    }

    /**
     * @param translationX The horizontal component of the translation value
     * to apply to the composite transform matrix.
     */
    public void setTranslationX(float translationX) {
        if (this.translationX != translationX) {
        	saveOldBounds();
            this.translationX = translationX;

            invalidateParent();
        }
    }

    /**
     * @return The current translation value for the vertical component of the
     * composite transform matrix.
     */
    public float getTranslationY() {
        return translationY;
    }

    /**
     * @param translationY The vertical component of the translation value
     * to apply to the composite transform matrix.
     */
    public void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
        	saveOldBounds();
            this.translationY = translationY;
            
            invalidateParent();
        }
    }

    /**
     * The X and Y position of the view in its parent's coordinate system.
     */
    public float getX() {
    	View view = viewRef.get();
    	if( view==null ) {
    		return 0;
    	}
        // Only translation is included. Scale and rotation do not change this value.
        return view.getLeft() + translationX;
    }

    public void setX(float x) {
    	View view = viewRef.get();
    	if( view != null) {
            // For example, left 100 and x 150 give translationX 50.
            setTranslationX(x - view.getLeft());
        }
    }

    public float getY() {
    	View view = viewRef.get();
    	if( view==null ) {
    		return 0;
    	}
        return view.getTop() + translationY;
    }

    public void setY(float y) {
        View view = viewRef.get();
    	if( view!=null ) {
        	setTranslationY(y - view.getTop());
        }
    }
    
    private void saveOldBounds() {
    	View view = viewRef.get();
    	if( view != null) {
            computeBounds(oldBounds, view);
    	}
    }

    private void invalidateParent() {
    	
    	View view = viewRef.get();
    	if( view==null || view.getParent()==null ) {
    		return;
    	}
    	
        RectF oldBounds = this.oldBounds;
        RectF newBounds = this.newBounds;

        computeBounds(newBounds, view);

        // The union covers where the view was and where it is now. Floor and ceil widen the
        // rectangle to whole pixels.
        newBounds.union(oldBounds);

        ((View) view.getParent()).invalidate(
                (int) Math.floor(newBounds.left),
                (int) Math.floor(newBounds.top),
                (int) Math.ceil(newBounds.right),
                (int) Math.ceil(newBounds.bottom));
    }
    
    private void computeBounds(RectF bounds,View view) {
        // Bounds are view-local, mapped through the current transform, then shifted into parent
        // coordinates.
        bounds.set(0, 0, view.getWidth(), view.getHeight());

        Matrix matrix = this.matrix;
        matrix.reset();
        applyMatrix(matrix,view);
        matrix.mapRect(bounds);

        bounds.offset(view.getLeft(), view.getTop());

        // Straighten coordinates space
        if( bounds.right < bounds.left ) {
            final float f = bounds.right;
            bounds.right = bounds.left;
            bounds.left = f;
        }

        if( bounds.bottom < bounds.top ) {
            final float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }

    /**
     * Steps run in a fixed order: rotation about the pivot, then scale about the pivot, then
     * translation. Each one post-concatenates onto t.
     */
    private void applyMatrix(Matrix t,View view) {
    	
    	float sx = 1;
    	float sy = 1;
    	float rx = 0;
    	float ry = 0;
    	float rz = 0;
    	
    	// With no explicit pivot, the pivot is the view's center. For example, 200x100 gives (100,
    	// 50).
    	final int width = view.getWidth();
    	final int height = view.getHeight();

    	// pivot
    	final float px = pivotSet ? pivotX : (width/2f);
    	final float py = pivotSet ? pivotY : (height/2f);
   	
    	// calc rotation
       	rx = rotationX;
    	ry = rotationY;
    	rz = rotationZ;

    	//test rotation
    	if( rx!=0 || ry!=0 || rz!=0 ) {
        	final Camera camera = this.camera;
        	// save and restore keep the shared camera unchanged, so rotations do not build up
        	// across calls.
        	camera.save();
            camera.rotateX(rx);
            camera.rotateY(ry);
            camera.rotateZ(-rz);
        	// getMatrix overwrites t, which is why rotation must be the first step.
        	camera.getMatrix(t);
            camera.restore();

            // Moves the pivot to the origin, rotates, then moves it back, so rotation is about the
            // pivot.
            t.preTranslate(-px, -py);
            t.postTranslate(px, py);
    	}
    	
    	// calc scale
   		sx = scaleX;
    	sy = scaleY;
    	
    	//test scale
    	if( sx!=1 || sy!=1 ) {
            // Scaling is about the origin; the next translate puts the pivot back. For example,
            // width 200, px 100 and sx 2 give a shift of -100, so x 100 maps to 200 and then back
            // to 100.
            t.postScale(sx, sy);
            // assumes width and height are not 0
            t.postTranslate(-(px/width) * ((sx * width) - width), -(py/height) * ((sy * height) - height));
    	}
	   	
    	// calc position
    	final float tx = translationX;
    	final float ty = translationY;

    	// test position
	   	if( tx!=0 || ty!=0 ) {
	    	t.postTranslate(tx, ty);
	   	}
    }
    
    /**
     * Called by the framework whenever it draws the view. interpolatedTime is ignored because the
     * transform does not change over time. Does nothing once the view has been collected.
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
    	final View view = viewRef.get();
    	if( view==null ) {
    		return;
    	}
    	
		t.setAlpha(alpha);
    	applyMatrix(t.getMatrix(),view);
    }
    


}
