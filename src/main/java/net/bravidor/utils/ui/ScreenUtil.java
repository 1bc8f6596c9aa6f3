/*
 * Gives the screen size from DisplayUtils, raised to at least the details avatar's maximum size.
 */
package net.bravidor.utils.ui;

import net.bravidor.R;
import net.bravidor.engine.DisplayUtils;
import net.bravidor.engine.ResourcesManager;

public class ScreenUtil {
    public static int getScreenSize() {
        return Math.max(ResourcesManager.getDimension(R.dimen.details_avatar_max_size), DisplayUtils.screenSize);
    }
}
