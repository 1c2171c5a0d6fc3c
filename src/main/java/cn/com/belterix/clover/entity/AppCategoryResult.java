package cn.com.belterix.clover.entity;

/**
 * App store categories.
 */
public class AppCategoryResult extends MsgResult {
}
