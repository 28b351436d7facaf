/*
 * Base for parsers that turn an input object into an Ebinding held in the shared binding field.
 */
package cn.com.velnelix.jaxb.parser.metadata;

import cn.com.velnelix.exception.JaxbException;
import cn.com.velnelix.jaxb.domain.Ebinding;

public abstract class MetadataParser {
	protected Ebinding binding = new Ebinding();

	abstract Ebinding decode(Object o) throws JaxbException;

}
