package cn.com.belterix.clover.album.model;

/**
 * An honour (decoration) of a user's space.
 */
public class ProfileHonourModle {
}
