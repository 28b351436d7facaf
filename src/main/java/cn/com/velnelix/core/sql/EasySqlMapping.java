/*
 * Ties a mapping file's resource, fixed at construction, to its namespace and to the modification
 * time recorded at the last parse. A caller can compare that time with the resource's current
 * lastModifiedTime to see whether the file changed since.
 */
package cn.com.velnelix.core.sql;

import cn.com.velnelix.core.io.Resource;

import java.nio.file.attribute.FileTime;

/**
 * A mapping file, with the modification time it had when it was last parsed.
 */
public class EasySqlMapping {

  private final Resource resource;

  private String namespace;

  private FileTime lastModifiedTime;

  public EasySqlMapping(Resource resource) {
    this.resource = resource;
  }

  public Resource getResource() {
    return resource;
  }

  public String getNamespace() {
    return namespace;
  }

  public void setNamespace(String namespace) {
    this.namespace = namespace;
  }

  public FileTime getLastModifiedTime() {
    return lastModifiedTime;
  }

  public void setLastModifiedTime(FileTime lastModifiedTime) {
    this.lastModifiedTime = lastModifiedTime;
  }
}
