package cn.com.dormetra.ui.entity;

/**
 * A conference terminal (box) that can be remote-controlled: its contact id, as a string, and the
 * name to show when its contact has none.
 */
public class RemoteBeen {
    private String id;
    private String name;

    public RemoteBeen() {
    }

    /**
     * The name stays null until setName; the contact's name is used instead.
     */
    public RemoteBeen(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
