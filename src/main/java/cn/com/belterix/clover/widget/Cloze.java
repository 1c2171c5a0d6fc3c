package cn.com.belterix.clover.widget;

/**
 * One blank of a cloze (fill-in) answer sheet. AppContext keeps the list of blanks; nothing in
 * the app reads a member of it yet.
 */
public class Cloze {
}
