// Bring-up placeholder: DialogueDetailsForUser comes into the build with its own issue.
package com.dravivia.onlinehelp.views;

public class DialogueDetailsForUser extends androidx.appcompat.app.AppCompatActivity {
}
