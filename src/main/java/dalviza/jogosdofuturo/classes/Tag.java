package dalviza.jogosdofuturo.classes;

/**
 * A news tag from the web service; the title is what the tag dialog and the toolbar show.
 */
public class Tag {

    private int id;

    private String title;

    public Tag(int id, String title)
    {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return this.id;
    }

    /**
     * The title alone, so anything that shows a tag as text shows its title.
     */
    @Override
    public String toString()
    {
        return this.title;
    }
}
