/*
 * Maps a manager type code to a concrete InputManagerBase: 1 gives NormalInputManager, 2 gives
 * MojingInputManager, and any other value gives null.
 */
package com.cyveto.mojing.input;

public class InputManagerFactory {
  public static final int TYPE_4_NORMAL = 1;
  public static final int TYPE_4_MOBILECINEMA = 2;

  static InputManagerBase createManager(int type){
    InputManagerBase manager = null;
    switch(type){
      case TYPE_4_NORMAL:
        manager = new NormalInputManager();
        break;
      case TYPE_4_MOBILECINEMA:
        manager = new MojingInputManager();
        break;
    } 
    return manager;
  }

}
