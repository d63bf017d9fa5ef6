package sa.miladex.taymar.model;

/**
 * The owner of an ad or a request as the details responses send it: the fields of a User.
 */
public class UserData extends User {
}
