package cn.com.belterix.clover.entity;

/**
 * Asset query reply for a device code (no "name" key).
 */
public class CaptureEquip {
}
