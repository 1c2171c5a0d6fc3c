package cn.com.belterix.clover.entity;

/**
 * The feed of a user's space.
 */
public class UserLive {
}
