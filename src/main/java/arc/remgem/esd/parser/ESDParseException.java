package arc.remgem.esd.parser;

import java.io.IOException;

/**
 * thrown if a esd-file could not be parsed
 */
public class ESDParseException extends IOException {

    private static final long serialVersionUID = 1L;

    public ESDParseException(String msg) {
        super(msg);
    }
    
}
