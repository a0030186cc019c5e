package game.script.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * @描述 ：用于url操作的小工具集
 */
public class LinkHelper {

    /**
     * description : 将url解析为 baseUrl 和 params 两个部分
     * baseUrl: 基础链接
     * params: 参数map
     *
     * @param url url
     * @return UrlEntity for info
     */
    public static UrlEntity parseLink(String url) {
        // A null, blank or whitespace-only url yields an entity with baseUrl and params both null.
        final UrlEntity urlEntity = new UrlEntity();
        // 校验是否是个空值
        if (url != null) {
            // 去除两测无效空格
            url = url.trim();
            // 再进行空串的判断
            if (!url.equals("")) {
                // 将url进行 '?'的split
                String[] splitUrl = url.split("\\?");
                // 获取baseUrl
                urlEntity.baseUrl = splitUrl[0];
                // 校验是否有参数部分, 没参数部分的话，直接返回
                if (splitUrl.length == 1) return urlEntity;
                // 拆解参数部分，并保存到urlEntity中
                String params[] = splitUrl[1].split("&");
                // 新建一个map用于表示参数部分
                urlEntity.params = new HashMap<>();
                // 遍历参数部分，对参数进行拼装
                for (String param : params) {
                    // Empty segments are skipped; every other pair must contain '='. "a=" gives
                    // the value "", and for "a=b=c" the value is "b". A repeated key keeps its last
                    // value. E.g. "p/q?x=1&y=2" gives baseUrl "p/q" and params {x=1, y=2}.
                    if (param.isEmpty()) continue;
                    String[] eachParam = param.split("=", -1);
                    urlEntity.params.put(eachParam[0], eachParam[1]);
                }
            }
        }
       return urlEntity;
    }

    /**
     * description : 解析后的url信息封装
     *
     */
    public static class UrlEntity {
        public String baseUrl;
        public Map<String, String> params;
    }
}
