package com.briveno.qkn.floatwidget;

/**
 * Told when SelectPictrueActivity is done, whether or not a picture was chosen; Share.image_path
 * holds the choice.
 */
public interface SelectPictrueListener {

	void onSelectPicture();
}
