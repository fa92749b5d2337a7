/*
 * Plain data holder for a product entry, with public string fields.
 */
package com.seltaren.ijinglelibrary.model;

public class Products {

	public String name;
	public String icon;
	public String product_sku;
	public String description;
	public String id;
	public String view_id;

}
