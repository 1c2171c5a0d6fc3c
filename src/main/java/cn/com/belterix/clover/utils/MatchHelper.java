package cn.com.belterix.clover.utils;

/**
 * An entry of the exam's matching questions, kept in AppContext's list.
 */
public class MatchHelper {
}
