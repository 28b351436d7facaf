/*
 * Holds a statement's name and text together with the mapping it was read from, so the statement
 * can reach that mapping's namespace and resource.
 */
package cn.com.velnelix.core.sql;

/**
 * One named statement of a mapping file.
 */
public class EasySql {

  private String name;

  private String content;

  private EasySqlMapping mapping;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public EasySqlMapping getMapping() {
    return mapping;
  }

  public void setMapping(EasySqlMapping mapping) {
    this.mapping = mapping;
  }
}
