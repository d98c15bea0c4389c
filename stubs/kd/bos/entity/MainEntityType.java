// Stand-in for the host platform: the entity a form's model holds.
package kd.bos.entity;

public class MainEntityType {
    private final String name;

    public MainEntityType(String name) { this.name = name; }

    public String getName() { return name; }
}
