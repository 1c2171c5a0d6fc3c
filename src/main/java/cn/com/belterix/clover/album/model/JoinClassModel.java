package cn.com.belterix.clover.album.model;

public class JoinClassModel {
}
