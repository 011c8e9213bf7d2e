/*
 * Background task that waits two seconds, ignoring interruption, then asks the owner's target
 * DataService to check for ANT plugins.
 */
package com.cyratia.service;

final class DelayedServiceStart implements Runnable {
  final ServiceTask owner;

  DelayedServiceStart(ServiceTask owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.getClass();
    try {
      Thread.sleep(2000);
    } catch (InterruptedException ignored) {
    }
    ((DataService) owner.target).checkAntPlugins();
  }
}
