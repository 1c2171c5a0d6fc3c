package cn.com.belterix.clover.entity;

/**
 * A micro-lesson course.
 */
public class ClassCourse {
}
