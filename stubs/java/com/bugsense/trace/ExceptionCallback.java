// Stand-in for the BugSense crash-report service's callback: called before a report would be sent.
package com.bugsense.trace;

public interface ExceptionCallback {
	void lastBreath(Exception e);
}
