package cn.com.belterix.clover.album.api.builder;

import cn.com.belterix.clover.album.AlbumConnectException;

import com.google.gson.Gson;

/**
 * @uml.dependency   supplier="com.google.gson.Gson"
 */
public abstract class JsonBuilder<T> {

    /**
     * @uml.property  name="gson"
     * @uml.associationEnd  
     */
    protected Gson gson=new Gson();
    
    /**
     * 解析json字符串
     */
    public abstract T build(String jsonString)throws AlbumConnectException;
}
