/*
 * Plain ClimbTracker subclass that adds and overrides nothing.
 */
package com.cyratia.stracks;

import climb.ClimbTracker;

final class EmptyCallback extends climb.ClimbTracker  {
}
