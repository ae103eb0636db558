/*
 * Holds the assets object that sits under the "assets" key of a JSON response, bound by fastjson.
 */
package io.ixrizo.community.json.assets;

import com.alibaba.fastjson.annotation.JSONField;

public class AssetsDataJson {
	@JSONField(name = "assets")
	public AssetsJson assets;
}
