package pixel.art.paint.color.by.number.draw.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The server's page list. isUpdate is the newest app version code (0: no update); token is kept
 * and sent with the next request.
 */
public class PageListInfo implements Serializable {
    public ArrayList<PageInfo> content;
    public int isUpdate;
    public String token;
}
