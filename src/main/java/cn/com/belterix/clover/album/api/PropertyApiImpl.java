/*
 * Looks up a scanned code on the Constants.leXueHost service by POSTing lsh, and page when
 * present, with the fixed token. It then chooses the result class from the reply's "name" field.
 * The reply is parsed twice: first into a generic map to read "name", then into the chosen class.
 * Transport and parse failures are rethrown as AlbumConnectException.
 */
package cn.com.belterix.clover.album.api;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.CaptureEquip;
import cn.com.belterix.clover.entity.CaptureResultFj;
import cn.com.belterix.clover.entity.CaptureResultZc;
import cn.com.belterix.clover.manager.utils.Constants;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class PropertyApiImpl implements PropertyApi {
    private String baseUrl;
    private String token;
    private HttpUtils httpUtils;

    public PropertyApiImpl() {
        baseUrl = Constants.leXueHost;
        token = Constants.leXueToken;
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
    }

    /**
     * 扫码查询固资信息
     */
    public Object getPropertyInfo(String lsh, String page) throws AlbumConnectException {
        // Stays null for a non-JSON reply, and for a "name" that is present but neither "zc" nor
        // "fj".
        Object resultBean = null;
        String url = baseUrl + "/zc/queryAssetInfo.do";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("lsh", lsh);
        if(!StringUtils.isEmpty(page)) {
            params.put("page", page);
        }

        try {
            String jsonString = httpUtils.httpPostForString(token, AppContext.getInstance(), url, params);
            if (StringUtils.isJson(jsonString)) {
                Gson gson = new Gson();
                // Parsing into a plain map here is only a step to read "name"; the typed parse
                // below runs on the same text.
                Map<String, Object> mapLSH = gson.fromJson(jsonString,
                        new TypeToken<Map<String, Object>>() {
                        }.getType());
                // For example, {"name":"zc",...} becomes CaptureResultZc, and a reply with no
                // "name" key, or a null one, becomes CaptureEquip.
                if (mapLSH.containsKey("name") && "zc".equals(mapLSH.get("name"))) { // 资产
                    resultBean = gson.fromJson(jsonString, CaptureResultZc.class);
                } else if (mapLSH.containsKey("name") && "fj".equals(mapLSH.get("name"))) { // 房间
                    resultBean = gson.fromJson(jsonString, CaptureResultFj.class);
                } else if (mapLSH.get("name") == null) { // 二维码
                    resultBean = gson.fromJson(jsonString, CaptureEquip.class);
                }
            }
            return resultBean;
        } catch (Exception e) {
            throw new AlbumConnectException(e);
        }
    }
}
