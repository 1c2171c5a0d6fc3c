package cn.com.belterix.clover.bean;

/**
 * Reply of liking a work.
 */
public class OpusPraise {
}
