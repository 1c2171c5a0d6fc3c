package cn.com.belterix.clover.entity;

/**
 * Asset query reply for a room (name "fj").
 */
public class CaptureResultFj {
}
