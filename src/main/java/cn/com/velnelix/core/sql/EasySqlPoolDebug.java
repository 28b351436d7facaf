/*
 * Reparses a SQL's mapping file during lookup whenever the file's modification time differs from
 * the one recorded at its last parse, so edits show up without a restart.
 */
package cn.com.velnelix.core.sql;

import java.io.IOException;

public class EasySqlPoolDebug extends EasySqlPool {
  
  @Override
  public EasySql getSql(String name) {
    EasySqlMapping mapping = getPool().get(name).getMapping();
    try {
      if (mapping.getLastModifiedTime().compareTo(mapping.getResource().lastModifiedTime()) != 0) {
        this.parseMapping(mapping);
        logger.debug("Reload " + mapping.getResource().getFilename());
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return getPool().get(name);
  }
}
