package dalviza.jogosdofuturo.classes;

/**
 * Interface para o callback de atualização
*/

public interface UpdateEvent {
    /**
     * Called to tell a listener that refreshed data is available.
     */
    void updateEventCallback();
}
