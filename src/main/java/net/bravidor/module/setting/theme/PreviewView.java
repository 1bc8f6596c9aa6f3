/*
 * Declares nothing beyond IView; it types the theme preview screen's view.
 */
package net.bravidor.module.setting.theme;

import net.bravidor.base.IView;

public interface PreviewView extends IView {

}
