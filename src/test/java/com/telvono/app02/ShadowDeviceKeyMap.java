package com.telvono.app02;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowKeyCharacterMap;

/**
 * Stand-in for a device's key character map, which Robolectric gives a label for every key that
 * has a character: as on a device, a key pressed with Ctrl, Alt or Meta has no character but keeps
 * its label. robolectric.properties names it, so every test shares it.
 */
@Implements(KeyCharacterMap.class)
public class ShadowDeviceKeyMap extends ShadowKeyCharacterMap
{
    @Implementation protected static char nativeGetCharacter(long ptr, int keyCode, int metaState)
    {
        if ((metaState & (KeyEvent.META_CTRL_ON | KeyEvent.META_ALT_ON | KeyEvent.META_META_ON)) != 0)
            return 0;
        return ShadowKeyCharacterMap.nativeGetCharacter(ptr, keyCode, metaState);
    }
}
