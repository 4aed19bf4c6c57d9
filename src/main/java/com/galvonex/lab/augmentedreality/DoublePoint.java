/*
 * Mutable pair of double coordinates held in public fields.
 */
package com.galvonex.lab.augmentedreality;

public class DoublePoint {
  public double x, y;
  
  public DoublePoint() {
  }
  
  public DoublePoint(double x, double y) {
    this.x = x;
    this.y = y;
  }
}
