// Stand-in for the ral.Real number register (a fixed-precision real number library for phones
// without floating point). It keeps a double and computes the operations GpsValue and GpsCoord call.
package ral;

public class Real {
	public static final Real PI = new Real(Math.PI);

	private double value;

	public Real(int value) {
		this.value = value;
	}

	private Real(double value) {
		this.value = value;
	}

	public void add(int n) {
		value += n;
	}

	public void sub(Real r) {
		value -= r.value;
	}

	public void mul(int n) {
		value *= n;
	}

	public void mul(Real r) {
		value *= r.value;
	}

	public void div(int n) {
		value /= n;
	}

	public void div(Real r) {
		value /= r.value;
	}

	public void neg() {
		value = -value;
	}

	public void cos() {
		value = Math.cos(value);
	}

	public void hypot(Real r) {
		value = Math.hypot(value, r.value);
	}

	public void round() {
		value = Math.round(value);
	}

	public int toInteger() {
		return (int) value;
	}
}
