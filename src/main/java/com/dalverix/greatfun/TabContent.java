/*
 * Marker for tab screens, which the launcher selects by class name.
 */
package com.dalverix.greatfun;

public interface TabContent {
}
