package extend.world.util;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;

/**
 * Contacts of one body, handed over by WorldController with the other body of the contact. They
 * arrive during the world step, so bodies must not be changed here.
 */
public class MyContactListener {

	public void beginContact(Body other, Contact contact) {
	}

	public void endContact(Body other, Contact contact) {
	}

}
