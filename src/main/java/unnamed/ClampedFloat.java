package unnamed;

import java.util.Observable;

/**
 * Observable holder of three float values; a setter marks the object
 * as changed when the new value differs.
 */
public class ClampedFloat extends Observable {

	/**
	 * Value of the Variable
	 */
	private float current;

	/**
	 * Previous value of the Variable
	 */
	private float previous;

	/**
	 * Upper delimiter
	 */
	private float limit;

	public float getCurrent() {
		return current;
	}

	public float getPrevious() {
		return previous;
	}
	
	public float getLimit() {
		return limit;
	}

	/**
	 * Setters only mark the object changed; observers hear nothing until notifyObservers() is
	 * called.
	 */
	public void setCurrent(float mCurrent) {
		if (mCurrent != current) {
			current = mCurrent;
			setChanged();
		}
	}

	public void setPrevious(float mPrevious) {
		if (mPrevious != previous) {
			previous = mPrevious;
			setChanged();
		}
	}

	public void setLimit(float mLimit) {
		if (mLimit != limit) {
			limit = mLimit;
			setChanged();
		}
	}

	/**
	 * 
	 * @param value - a multiplier of the limit
	 * @return limit * value, but not more than limit
	 */
	public float clampUp(float value) {
		// With limit 10, value 0.5 gives 5 and value 2 gives 10.
		return Math.min(limit, limit * value);
	}

	/**
	 * 
	 * @param value - divider
	 * @return limit / value, but not more than limit
	 */
	public float clampDown(float value) {
		// With limit 10, value 4 gives 2.5 and value 0.5 gives 10. Value 0 gives infinity, so 10
		// is returned.
		return Math.min(limit, limit / value);
	}
}
