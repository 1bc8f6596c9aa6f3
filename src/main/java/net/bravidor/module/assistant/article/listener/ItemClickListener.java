/*
 * Callback contract that reports a click on a view together with its position.
 */
package net.bravidor.module.assistant.article.listener;

import android.view.View;

public interface ItemClickListener {
	
	void onItemClick(View view, int position);
}
