/*
 * ResultHandler subclass that adds and overrides nothing.
 */
package com.cyratia.stracks;

import strava.ResultHandler;

final class NoOpLayoutListener extends ResultHandler
{
}
