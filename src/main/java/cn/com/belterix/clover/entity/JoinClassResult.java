package cn.com.belterix.clover.entity;

/**
 * Reply of joining a class by its code.
 */
public class JoinClassResult {
}
