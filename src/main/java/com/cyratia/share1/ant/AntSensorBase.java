/*
 * An empty abstract base class that declares no fields or methods.
 */
package com.cyratia.share1.ant;

public abstract class AntSensorBase {
    }
