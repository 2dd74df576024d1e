/*
 * Declares an empty ProductsFavor table that holds only ActiveAndroid's default id column.
 */
package com.dalvano.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

@Table(name = "ProductsFavor")
public class ProductFavor extends Model {

}
