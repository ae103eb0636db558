/*
 * Describes a whole portfolio: its gains, its total value and cost, and the per-tag positions it
 * contains. fastjson fills the public fields by the names given in @JSONField.
 */
package io.ixrizo.community.json.assets;

import com.alibaba.fastjson.annotation.JSONField;

import io.ixrizo.community.json.quote.MoneyJson;

import java.util.List;

public class AssetsJson {
	@JSONField(name = "uid")
	public String uid;
	@JSONField(name = "change")
	public double change;
	@JSONField(name = "changepct")
	public double changepct;
	@JSONField(name = "changeday")
	public double changeday;
	@JSONField(name = "changepctday")
	public double changepctday;
	/**
	 * Uses MoneyJson, whereas total_cost is a plain double.
	 */
	@JSONField(name = "total_values")
	public MoneyJson total_values;
	@JSONField(name = "total_cost")
	public double total_cost;
	/**
	 * Each PositionJson carries its own list of PositionItemJson holdings.
	 */
	@JSONField(name = "positions")
	public List<PositionJson> positions;
}
