/*
 * Abstract base for controllers that keeps the context and layout metrics for subclasses. Its
 * start and stop hooks do nothing until overridden.
 */
package com.galvonex.lab.augmentedreality;

import android.content.Context;

public abstract class BaseController {
  protected Context context;
  protected LayoutMetrics metrics;

  protected BaseController(Context context, LayoutMetrics config) {
    this.context = context;
    this.metrics = config;
  }

  public void start() {}

  public void stop() {}

}
