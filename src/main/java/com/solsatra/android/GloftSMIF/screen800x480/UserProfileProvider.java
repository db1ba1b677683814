/*
 * Turns the avatar image loaded by the superclass into a GLTexture and caches it in ProfileCache.
 * With cacheState -2, a single shared texture is kept together with the id it was loaded for. Any
 * other value goes through ProfileCache's contains, fetch and store lookup by id. When the image
 * fails to load, the method returns null and stores nothing new.
 */
package com.solsatra.android.GloftSMIF.screen800x480;

import com.solsatra.android2d.facebook.FbUser;
import javax.microedition.lcdui.Image;

public final class UserProfileProvider extends FbUser{
		
	// -2 keeps a single shared cached texture; any other value uses the per-id cache
	public int cacheState = -1;
	
	public final GLTexture getProfile(){
		GLTexture img = null;
		
		if (this.cacheState == -2){
			// The first load fills the shared slot and records this user's id, which may be null.
			if (ProfileCache.cachedTexture==null){
				Image jsonImg = super.loadAvatar();
				if(jsonImg == null)
					return img;
				ProfileCache.cachedTexture = new GLTexture(jsonImg);
				ProfileCache.userId = this.getId();
			}else if (this.getId() != null && ProfileCache.userId != null && ProfileCache.userId.compareTo(this.getId()) != 0){
				Image jsonImg = super.loadAvatar();
				// When the reload fails, this call returns null but the earlier shared texture and
				// its id stay cached for later calls.
				if(jsonImg == null)
					return img;
				
				ProfileCache.cachedTexture = new GLTexture(jsonImg);				
				ProfileCache.userId = this.getId();
			}
			img = ProfileCache.cachedTexture;
		}else{
			if ( ProfileCache.contains(this.getId()) ){
				img = ProfileCache.fetch();
			}else{
				Image jsonImg = super.loadAvatar();
				if (jsonImg != null){
					img = new GLTexture(jsonImg);
					ProfileCache.store(this.getId(), img);
				}
			}
		}
		
		return img;
	}
}
