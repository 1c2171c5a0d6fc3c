package cn.com.belterix.clover.entity;

/**
 * Asset query reply for an asset (name "zc").
 */
public class CaptureResultZc {
}
