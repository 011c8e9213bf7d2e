/*
 * Declares an empty package-private ResultHandler subclass that adds no behaviour of its own.
 */
package com.cyratia.activity;

import strava.ResultHandler;

final class DefaultDialogAdapter extends ResultHandler
{
}
