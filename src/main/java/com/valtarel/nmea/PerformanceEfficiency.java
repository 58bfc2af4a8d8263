/*
 * Mutable holder for speed-through-water and VMG targets, the VMG target angle and the two
 * efficiency values; it computes nothing itself, so whatever fills it must set each value through
 * the setters.
 */
package com.valtarel.nmea;

public class PerformanceEfficiency {

   private double stwTarget;
   private double stwEfficiency;
   private double vmgTarget;
   private double vmgTargetAngle;
   private double vmgEfficiency;

   /**
    * Every value starts at 0, so a fresh instance reads as no target and no efficiency until the
    * setters are called.
    */
   public PerformanceEfficiency() {
        this.stwTarget = 0;
        this.stwEfficiency = 0;
        this.vmgTarget = 0;
        this.vmgTargetAngle = 0;
        this.vmgEfficiency = 0;
    }

   // Getters & Setters
   public double getStwTarget() { return stwTarget; }

   public double getStwEfficiency() { return stwEfficiency; }

   public double getVmgTarget() { return vmgTarget; }

   public double getVmgTargetAngle() { return vmgTargetAngle; }

   public double getVmgEfficiency() { return vmgEfficiency; }



   public void setStwTarget(double stwTarget) { this.stwTarget = stwTarget; }

   public void setStwEfficiency(double stwEfficiency) { this.stwEfficiency = stwEfficiency; }

   public void setVmgTarget(double vmgTarget) { this.vmgTarget = vmgTarget; }

   public void setVmgTargetAngle(double vmgTargetAngle) { this.vmgTargetAngle = vmgTargetAngle; }

   public void setVmgEfficiency(double vmgEfficiency) { this.vmgEfficiency = vmgEfficiency; }
}
