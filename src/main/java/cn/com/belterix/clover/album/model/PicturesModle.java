package cn.com.belterix.clover.album.model;

/**
 * A photo of a class album.
 */
public class PicturesModle {
}
